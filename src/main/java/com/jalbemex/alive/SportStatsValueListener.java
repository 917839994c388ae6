/*
 * Reacts to snapshots of SportStatsFragment's period query. When records exist it hides the
 * no-records label, shows the chart container and runs loadStats; otherwise it shows the label and
 * hides the charts. The progress bar is hidden after every delivered snapshot.
 */
package com.jalbemex.alive;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class SportStatsValueListener implements ValueEventListener {
    final SportStatsFragment owner;

    SportStatsValueListener(SportStatsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null && dataSnapshot.hasChildren()) {
            owner.noRecordsLabel.setVisibility(View.GONE);
            owner.allCharts.setVisibility(View.VISIBLE);
            owner.loadStats(dataSnapshot);
        } else {
            owner.noRecordsLabel.setVisibility(View.VISIBLE);
            owner.allCharts.setVisibility(View.GONE);
        }
        owner.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
