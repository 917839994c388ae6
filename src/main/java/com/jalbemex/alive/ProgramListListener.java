/*
 * Mirrors a Firebase list of programs into ActivityMain.playPrograms, rebuilding it on each
 * change, then tells the store and widgets screens that their data changed.
 */
package com.jalbemex.alive;

import com.jalbemex.alive.data.PlayProgram;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class ProgramListListener implements ValueEventListener {
    final ActivityMain activity;

    ProgramListListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Because the list is cleared first, a snapshot with no children leaves it empty, and the
        // screens are still notified.
        activity.playPrograms.clear();
        if (dataSnapshot != null && dataSnapshot.hasChildren()) {
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                PlayProgram program = snapshot.getValue(PlayProgram.class);
                activity.playPrograms.add(program);
            }
        }
        // Both screens are notified on every change, after the list has been fully rebuilt.
        activity.screens.getStore().onDataChanged();
        activity.screens.getWidgets().onDataChanged();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
