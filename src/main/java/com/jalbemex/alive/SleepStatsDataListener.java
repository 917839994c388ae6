/*
 * Handles the stats fragment's query results. It shows the empty label and hides the chart
 * container when there are no records; otherwise it shows the charts and calls renderStats. The
 * progress bar is hidden after either result.
 */
package com.jalbemex.alive;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class SleepStatsDataListener implements ValueEventListener {

    final SleepStatsFragment statsFragment;

    SleepStatsDataListener(SleepStatsFragment statsFragment) {
        this.statsFragment = statsFragment;
    }

    @Override
    public void onDataChange (DataSnapshot dataSnapshot) {
        // A null snapshot, or one without children, counts as no data.
        if (dataSnapshot == null || !dataSnapshot.hasChildren()) {
            // No data
            statsFragment.emptyLabel.setVisibility(View.VISIBLE);
            statsFragment.allCharts.setVisibility(View.GONE);
        } else {
            statsFragment.emptyLabel.setVisibility(View.GONE);
            // The charts are made visible before renderStats fills them with values.
            statsFragment.allCharts.setVisibility(View.VISIBLE);
            // Render data
            statsFragment.renderStats(dataSnapshot);
        }
        // Hide progress bar
        statsFragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCancelled (DatabaseError databaseError) {
    }
}
