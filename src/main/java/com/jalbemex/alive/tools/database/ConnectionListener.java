/*
 * Watches the connection-state node for a TransactionQueue and copies each reported value into the
 * queue's connected flag.
 */
package com.jalbemex.alive.tools.database;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class ConnectionListener implements ValueEventListener {
    final TransactionQueue queue;

    ConnectionListener(TransactionQueue queue) {
        this.queue = queue;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        synchronized (this) {
            queue.connected = dataSnapshot.getValue(Boolean.class);
            // Drains only when the queue has just connected, entries are waiting and no delayed
            // drain loop is already running.
            if (queue.connected && queue.hasPending() && !queue.draining)
                queue.drain();
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        System.err.println("Connected Listener was cancelled");
    }

}
