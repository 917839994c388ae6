/*
 * Moves a value between two references. On the single read of the source it writes the snapshot's
 * value to the target, then clears the source by setting it to null.
 */
package com.jalbemex.alive.tools.database;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

final class ValueMoveListener implements ValueEventListener {
    final DatabaseReference target;
    final DatabaseReference source;

    ValueMoveListener(DatabaseReference targetPath, DatabaseReference sourcePath) {
        target = targetPath;
        source = sourcePath;
    }

    @Override
    public void onDataChange(DataSnapshot snap) {
        // An absent source gives a null value, which clears the target as well. The source is
        // cleared only after this write reports no error, so a failed write leaves the original in
        // place.
        target.setValue(snap.getValue(), (err, ref) -> {
            if (err == null) {
                source.setValue(null);
            }
        });
    }

    @Override
    public void onCancelled(DatabaseError err) {
    }
}
