/*
 * Receives updates from the history fragment's tab-0 query: a snapshot with children redraws the
 * chart, and an empty or null one shows the no-records label.
 */
package com.jalbemex.alive;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class FlowHistoryValueListener implements ValueEventListener {

    final FlowHistoryFragment history;

    FlowHistoryValueListener(FlowHistoryFragment history) {
        this.history = history;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null && dataSnapshot.hasChildren()) {
            history.renderFlows(dataSnapshot);
        } else {
            history.emptyLabel.setVisibility(View.VISIBLE);
        }
        // Runs for both outcomes, so the spinner hides after the first callback and the list
        // returns to its top.
        history.progressBar.setVisibility(View.GONE);
        history.layoutManager.scrollToPosition(0);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
