package com.jalbemex.alive;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Receives the all-records snapshot for the history chart. On every change it hides the progress
 * bar and scrolls the list to the top.
 */
class SleepHistoryDataListener implements ValueEventListener {

    final SleepHistoryFragment historyFragment;

    SleepHistoryDataListener(SleepHistoryFragment historyFragment) {
        this.historyFragment = historyFragment;
    }

    @Override
    public void onDataChange (DataSnapshot dataSnapshot) {
        // A null snapshot, or one without children, shows the empty label instead of the
        // chart data.
        if (dataSnapshot != null && dataSnapshot.hasChildren()) {
            // Show content
            historyFragment.loadHistory(dataSnapshot);
        } else
            // Show "empty" label
            historyFragment.emptyLabel.setVisibility(View.VISIBLE);
        // Hide progress bar
        historyFragment.progressBar.setVisibility(View.GONE);
        // Scroll to top
        historyFragment.layoutManager.scrollToPosition(0);
    }

    @Override
    public void onCancelled (DatabaseError databaseError) {
    }
}
