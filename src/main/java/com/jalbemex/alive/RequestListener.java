/*
 * Mirrors a Firebase list of requests into ActivityMain.requests, rebuilding it from scratch on
 * each change. When requests arrive, the options menu is invalidated and the sync manager checks
 * badges against the full new list.
 */
package com.jalbemex.alive;

import com.jalbemex.alive.data.Request;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class RequestListener implements ValueEventListener {
    final ActivityMain activity;

    RequestListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // The list is cleared on every change. The menu and request badges are refreshed only when
        // the snapshot has children.
        activity.requests.clear();
        if (dataSnapshot != null && dataSnapshot.hasChildren()) {
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                Request request = snapshot.getValue(Request.class);
                activity.requests.add(request);
            }

            // Both calls come after the loop, so they see every request in this snapshot.
            activity.invalidateOptionsMenu();
            activity.syncManager.checkRequestBadges(activity.requests);
        }
    }

    /**
     * Errors are ignored; the list keeps its last contents.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
