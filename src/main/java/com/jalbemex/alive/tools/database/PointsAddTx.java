/*
 * Transaction handler that adds points to an integer node. Unlike the experience and money
 * handlers, it creates the value when the node is empty. On an error it queues the same update as
 * a code-8 command with the stored path and amount.
 */
package com.jalbemex.alive.tools.database;

import com.jalbemex.alive.ActivityMain;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

final class PointsAddTx implements Transaction.Handler {
    final int amount;
    final ActivityMain main;
    final String path;

    PointsAddTx(int points, ActivityMain activity, String dbPath) {
        amount = points;
        main = activity;
        path = dbPath;
    }

    @Override
    public Transaction.Result doTransaction(MutableData data) {
        Integer current = data.getValue(Integer.class);
        if (current == null) {
            // An empty day entry starts at the amount, for example null plus 5 stores 5.
            data.setValue(amount);
        } else {
            data.setValue(current + amount);
        }
        return Transaction.success(data);
    }

    @Override
    public void onComplete(DatabaseError err, boolean committed, DataSnapshot snap) {
        if (err != null) {
            main.releaser.enqueue("8|:|" + path + "|:|" + amount);
        }
    }
}
