/*
 * Transaction handler that adds a score to an integer node. DbPaths runs it on the category path
 * itself, with no child. An empty node starts at the amount. On an error it queues the update
 * again as a code-10 command with the stored path and amount.
 */
package com.jalbemex.alive.tools.database;

import com.jalbemex.alive.ActivityMain;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

final class ScoreAddTx implements Transaction.Handler  {
    final int amount;
    final ActivityMain main;
    final String path;

    ScoreAddTx(int score, ActivityMain activity, String dbPath) {
        amount = score;
        main = activity;
        path = dbPath;
    }

    @Override
    public Transaction.Result doTransaction(MutableData data) {
        Integer current = data.getValue(Integer.class);
        if (current == null) {
            // For example, an unset category given 3 stores 3; the next call adding 2 makes 5.
            data.setValue(amount);
        } else {
            data.setValue(current + amount);
        }
        return Transaction.success(data);
    }

    @Override
    public void onComplete(DatabaseError err, boolean committed, DataSnapshot snap) {
        if (err != null) {
            main.releaser.enqueue("10|:|" + path + "|:|" + amount);
        }
    }
}
