/*
 * Transaction handler that adds amount to a likes counter. It leaves an empty node unchanged, so
 * likes are never created from nothing. On an error it queues the same change again as a code-1
 * command with the stored path and amount, matching the form DbPaths.addLike enqueues.
 */
package com.jalbemex.alive.tools.database;

import com.jalbemex.alive.ActivityMain;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

final class LikeAddTx implements Transaction.Handler {
    final int amount;
    final ActivityMain main;
    final String path;

    LikeAddTx(int count, ActivityMain activity, String dbPath) {
        amount = count;
        main = activity;
        path = dbPath;
    }

    @Override
    public Transaction.Result doTransaction(MutableData data) {
        Integer current = data.getValue(Integer.class);
        if (current == null) {
            return Transaction.success(data);
        }
        else{
            // int addition wraps on overflow; for example, a count of 3 with amount 2 becomes 5.
            data.setValue(current + amount);
        }
        return Transaction.success(data);
    }

    @Override
    public void onComplete(DatabaseError err, boolean committed, DataSnapshot snap) {
        if (err != null) {
            main.releaser.enqueue("1|:|" + path + "|:|" + amount);
        }
    }
}
