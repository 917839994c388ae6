/*
 * Refills a BadgeManager's shared badge list each time the database reports the badges node, then
 * hands that same list to an optional callback. A null or childless snapshot still counts as
 * loaded and yields an empty list.
 */
package com.jalbemex.alive.tools.database;

import com.jalbemex.alive.data.Badge;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class BadgesListener implements ValueEventListener {
    final BadgeManager sync;
    final BadgesCallback callback;

    BadgesListener(BadgeManager badgeSync, BadgesCallback badgesCallback) {
        sync = badgeSync;
        callback = badgesCallback;
    }

    @Override
    public void onDataChange(DataSnapshot snap) {
        // Set before parsing, so DataReadyTask stops waiting even when the node is empty.
        sync.badgesLoaded = true;
        // Clearing first makes each event replace the list, so repeated change events never
        // duplicate badges.
        sync.badges.clear();
        if (snap != null && snap.hasChildren()) {
            for (DataSnapshot badge : snap.getChildren()) {
                Badge loaded = badge.getValue(Badge.class);
                sync.badges.add(loaded);
            }
        }
        if (callback != null) {
            // The callback gets the manager's own list, not a copy, so a later reload changes what
            // it holds.
            callback.onBadgesLoaded(sync.badges);
        }
    }

    @Override
    public void onCancelled(DatabaseError err) {
    }
}
