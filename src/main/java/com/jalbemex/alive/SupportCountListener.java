/*
 * Receives the shared support count from the database and pushes it into the fragment's status
 * line. A missing node returns early, so the previous count stays on screen.
 */
package com.jalbemex.alive;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

class SupportCountListener implements com.google.firebase.database.ValueEventListener {
    final SupportPhotoFragment outer;

    SupportCountListener(SupportPhotoFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot == null || !dataSnapshot.exists()) {
            return;
        }

        outer.supportCount = dataSnapshot.getValue(Integer.class);
        outer.updateStatusText();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
