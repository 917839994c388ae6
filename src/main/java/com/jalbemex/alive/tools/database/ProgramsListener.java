/*
 * Replaces the BadgeManager's program list with the programs in the snapshot and copies each
 * snapshot key into its program. It then schedules reloadRunnable 200 ms later so the award checks
 * run against the new list. It does not set a load flag itself.
 */
package com.jalbemex.alive.tools.database;

import com.jalbemex.alive.data.Program;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class ProgramsListener implements ValueEventListener {
    final BadgeManager sync;

    ProgramsListener(BadgeManager badgeSync) {
        sync = badgeSync;
    }

    @Override
    public void onDataChange(DataSnapshot snap) {
        sync.programs.clear();
        if (snap != null) {
            if (snap.hasChildren()) {
                for (DataSnapshot program : snap.getChildren()) {
                    Program loaded = program.getValue(Program.class);
                    // Children whose value reads as null are skipped rather than added.
                    if (loaded != null) {
                        loaded.setKey(program.getKey());
                        sync.programs.add(loaded);
                    }
                }
            }
        }
        // Posted even for a null or empty snapshot, so the ready check still runs.
        sync.handler.postDelayed(sync.reloadRunnable, 200);
    }

    @Override
    public void onCancelled(DatabaseError err) {
    }
}
