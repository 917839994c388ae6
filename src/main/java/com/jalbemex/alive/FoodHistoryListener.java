package com.jalbemex.alive;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Feeds the seven-day chart. A null snapshot, or one without children, shows the empty
 * label instead. The progress bar is hidden in both cases.
 */
class FoodHistoryListener implements ValueEventListener {

    final FoodHistoryFragment fragment;

    FoodHistoryListener(FoodHistoryFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null && dataSnapshot.hasChildren())
            fragment.populateChart(dataSnapshot);
        else
            fragment.emptyLabel.setVisibility(View.VISIBLE);
        fragment.progressBar.setVisibility(View.GONE);
        fragment.layoutManager.scrollToPosition(0);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
