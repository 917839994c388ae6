/*
 * Parses a comma-separated string of integers from the database into the BadgeManager's
 * badgeCounts array, filling slots from index 0 in order. It sets the programsLoaded flag that
 * DataReadyTask waits on together with badgesLoaded.
 */
package com.jalbemex.alive.tools.database;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class CsvIntListener implements ValueEventListener {
    final BadgeManager sync;

    CsvIntListener(BadgeManager badgeSync) {
        sync = badgeSync;
    }

    @Override
    public void onDataChange(DataSnapshot snap) {
        // Set even for a null or empty value, so the ready check is not blocked; the counts then
        // keep their previous values.
        sync.programsLoaded = true;
        if (snap != null) {
            String csv = snap.getValue(String.class);
            if (!TextUtils.isEmpty(csv)) {
                String[] parts = TextUtils.split(csv, ",");
                // Stops at the shorter of the two. For example, "1,0,2" into a longer array fills
                // indices 0 to 2 and leaves the rest unchanged.
                for (int i = 0; i < sync.badgeCounts.length && i < parts.length; i++) {
                    // Integer.parseInt throws NumberFormatException on a part that is not a plain
                    // integer, such as one with spaces.
                    sync.badgeCounts[i] = Integer.parseInt(parts[i]);
                }
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError err) {
    }
}
