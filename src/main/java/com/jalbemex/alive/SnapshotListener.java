/*
 * Forwards each value event's snapshot unchanged to overview.onHistoryLoaded; cancelled reads are
 * ignored and make no call.
 */
package com.jalbemex.alive;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

class SnapshotListener implements com.google.firebase.database.ValueEventListener{
    final OverviewFragment overview;
    SnapshotListener(OverviewFragment frag){super(); overview = frag;}
    @Override public void onDataChange(DataSnapshot snapshot) {
        overview.onHistoryLoaded(snapshot);
    }
    @Override public void onCancelled(DatabaseError error) {}
}
