/*
 * Updates the evaluation chart: a snapshot with children goes to EvalHistoryFragment.loadEvals,
 * while a null or empty one only reveals the fragment's empty view. Either way the progress bar is
 * hidden and the list scrolled to the top; cancellation is ignored.
 */
package com.jalbemex.alive;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class EvalDataListener implements ValueEventListener {

    final EvalHistoryFragment fragment;

    EvalDataListener(EvalHistoryFragment frag) {
        fragment = frag;
    }

    @Override
    public void onDataChange(DataSnapshot data) {

        if (data != null && data.hasChildren()) {
            fragment.loadEvals(data);
        }
        else {
            fragment.emptyView.setVisibility(View.VISIBLE);
        }

        fragment.progressBar.setVisibility(View.GONE);
        fragment.layoutManager.scrollToPosition(0);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
