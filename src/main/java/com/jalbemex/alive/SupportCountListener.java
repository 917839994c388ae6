package com.jalbemex.alive;

import com.google.firebase.database.b;
import com.google.firebase.database.e;

/**
 * Keeps supportCount in step with the count location and refreshes the status text. Cancellation
 * is ignored.
 */
class SupportCountListener implements com.google.firebase.database.y {
    final SupportPhotoFragment outer;

    SupportCountListener(SupportPhotoFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onDataChange(b dataSnapshot) {
        if (dataSnapshot == null || !dataSnapshot.b()) {
            return;
        }

        outer.supportCount = dataSnapshot.a(Integer.class);
        outer.updateStatusText();
    }

    @Override
    public void onCancelled(e databaseError) {
    }
}
