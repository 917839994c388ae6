/*
 * Routes each value event of the stats query to FoodStatsFragment. A non-null snapshot with
 * children hides the empty label, shows the charts and runs populateStats. Otherwise only the
 * empty label shows. The progress bar is hidden in both cases.
 */
package com.jalbemex.alive;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class FoodStatsListener implements ValueEventListener {

    final FoodStatsFragment statsFragment;

    FoodStatsListener(FoodStatsFragment statsFragment) {

        this.statsFragment = statsFragment;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null && dataSnapshot.hasChildren()) {
            statsFragment.emptyLabel.setVisibility(View.GONE);
            statsFragment.chartsContainer.setVisibility(View.VISIBLE);
            statsFragment.populateStats(dataSnapshot);
        } else {
            statsFragment.emptyLabel.setVisibility(View.VISIBLE);
            statsFragment.chartsContainer.setVisibility(View.GONE);
        }
        statsFragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
