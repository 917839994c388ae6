/*
 * Transaction handler used to lower a likes counter. It adds amount unchanged, so the caller must
 * pass a negative value, for example 3 + (-1) = 2. An empty node is left as it is. On an error it
 * queues the same change as a code-0 command, the form DbPaths.removeLike enqueues.
 */
package com.jalbemex.alive.tools.database;

import com.jalbemex.alive.ActivityMain;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

final class LikeRemoveTx implements Transaction.Handler  {
    final int amount;
    final ActivityMain main;
    final String path;

    LikeRemoveTx(int count, ActivityMain activity, String dbPath) {
        amount = count;
        main = activity;
        path = dbPath;
    }

    @Override
    public Transaction.Result doTransaction(MutableData data) {
        Integer current = data.getValue(Integer.class);
        if (current == null) {
            return Transaction.success(data);
        } else {
            // Nothing here clamps the result at zero, so a large negative amount can push the
            // count below zero.
            data.setValue(current + amount);
        }
        return Transaction.success(data);
    }

    @Override
    public void onComplete(DatabaseError err, boolean committed, DataSnapshot snap) {
        if (err != null) {
            main.releaser.enqueue("0|:|" + path + "|:|" + amount);
        }
    }
}
