/*
 * Maps each value event to a UserStatus and hands it to overview.onUserStatusChanged; when the
 * node has no data, getValue gives null and that null is passed on.
 */
package com.jalbemex.alive;

import com.jalbemex.alive.data.UserStatus;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

class UserStatusListener implements com.google.firebase.database.ValueEventListener {
    final OverviewFragment overview;
    UserStatusListener(OverviewFragment frag){super(); overview = frag;}
    @Override public void onDataChange(DataSnapshot snapshot) {
        overview.onUserStatusChanged(snapshot.getValue(UserStatus.class));
    }

    @Override public void onCancelled(DatabaseError error) {}
}
