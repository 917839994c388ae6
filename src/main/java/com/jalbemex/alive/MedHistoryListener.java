/*
 * Receives results of the history fragment's tab-0 query. A non-empty snapshot goes to
 * onDataLoaded for the chart, while a null or empty one shows the empty label. Either way the
 * progress bar is hidden and the list is scrolled to the top.
 */
package com.jalbemex.alive;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class MedHistoryListener implements ValueEventListener {
    private final MedHistoryFragment fragment;

    MedHistoryListener(MedHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null && dataSnapshot.hasChildren()) {
            fragment.onDataLoaded(dataSnapshot);
        } else {
            fragment.emptyLabel.setVisibility(View.VISIBLE);
        }
        fragment.progressBar.setVisibility(View.GONE);
        fragment.layoutManager.scrollToPosition(0);
    }

    @Override public void onCancelled(DatabaseError error) {

    }
}
