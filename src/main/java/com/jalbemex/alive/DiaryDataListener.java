/*
 * Passes every value update from the reference it is registered on to
 * DiaryHistoryFragment.loadOpenCounts; cancellation is ignored, so a failed read leaves the header
 * as it was.
 */
package com.jalbemex.alive;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class DiaryDataListener implements ValueEventListener {

    final DiaryHistoryFragment fragment;

    DiaryDataListener(DiaryHistoryFragment frag) {
        fragment = frag;
    }

    @Override
    public void onDataChange(DataSnapshot data) {
        fragment.loadOpenCounts(data);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
