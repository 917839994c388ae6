/*
 * Handles value events for FlowStatsFragment's statsQuery: a null or childless snapshot shows the
 * no-records label and hides the charts, otherwise the charts are shown and the snapshot is passed
 * to populateCharts.
 */
package com.jalbemex.alive;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class StatsDataListener implements ValueEventListener {

    final FlowStatsFragment owner;

    StatsDataListener(FlowStatsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot == null || !dataSnapshot.hasChildren()) {
            owner.noRecordsLabel.setVisibility(View.VISIBLE);
            owner.chartsContainer.setVisibility(View.GONE);
        } else {
            owner.noRecordsLabel.setVisibility(View.GONE);
            owner.chartsContainer.setVisibility(View.VISIBLE);
            owner.populateCharts(dataSnapshot);
        }
        // Runs after both branches, so the spinner made visible in onCreateView goes away after
        // the first event.
        owner.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
