/*
 * Routes the stats query's results to the stats fragment. With records it hides the empty label,
 * shows the charts container and calls showStats; with a null or empty snapshot it shows the empty
 * label and hides the charts. The progress bar is hidden in both cases.
 */
package com.jalbemex.alive;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class MedStatsListener implements ValueEventListener {
    private final MedStatsFragment fragment;

    MedStatsListener(MedStatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null && dataSnapshot.hasChildren()) {
            fragment.emptyLabel.setVisibility(View.GONE);
            fragment.chartsContainer.setVisibility(View.VISIBLE);
            fragment.showStats(dataSnapshot);
        } else {
            fragment.emptyLabel.setVisibility(View.VISIBLE);
            fragment.chartsContainer.setVisibility(View.GONE);
        }
        fragment.progressBar.setVisibility(View.GONE);
    }

    @Override public void onCancelled(DatabaseError error) {

    }
}
