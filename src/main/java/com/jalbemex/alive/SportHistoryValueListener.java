/*
 * Receives snapshots for SportHistoryFragment's chart query: non-empty results go to loadSports,
 * and empty ones show the no-records label. Each callback then hides the progress bar and scrolls
 * the list to its first item.
 */
package com.jalbemex.alive;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class SportHistoryValueListener implements ValueEventListener {
    final SportHistoryFragment owner;

    SportHistoryValueListener(SportHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null && dataSnapshot.hasChildren()) {
            owner.loadSports(dataSnapshot);
        } else {
            owner.noRecordsLabel.setVisibility(View.VISIBLE);
        }
        owner.progressBar.setVisibility(View.GONE);
        owner.layoutManager.scrollToPosition(0);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
