/*
 * Keeps ActivityMain.infoWeb in step with a Firebase value, replacing it with the deserialized
 * InfoWeb on each change.
 */
package com.jalbemex.alive;

import com.jalbemex.alive.data.InfoWeb;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class InfoWebListener implements ValueEventListener {

    final ActivityMain activity;

    InfoWebListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null && dataSnapshot.exists()) {
            activity.infoWeb = dataSnapshot.getValue(InfoWeb.class);
        } else {
            // A null or nonexistent snapshot sets a fresh default InfoWeb rather than keeping the
            // old value.
            activity.infoWeb = new InfoWeb();
        }
    }

    /**
     * Cancellation is ignored; infoWeb keeps what it last held.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
