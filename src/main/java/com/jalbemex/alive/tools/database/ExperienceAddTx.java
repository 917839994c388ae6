/*
 * Transaction handler that adds a fixed amount to an integer node; DbPaths uses it for experience
 * when updating directly. An empty node is committed unchanged rather than created. If the
 * transaction fails, the same update is queued again on main.releaser as a code-9 command with the
 * stored path and amount.
 */
package com.jalbemex.alive.tools.database;

import com.jalbemex.alive.ActivityMain;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

final class ExperienceAddTx implements Transaction.Handler {
    final int amount;
    final ActivityMain main;
    final String path;

    ExperienceAddTx(int experience, ActivityMain activity, String dbPath) {
        amount = experience;
        main = activity;
        path = dbPath;
    }

    @Override
    public Transaction.Result doTransaction(MutableData data) {
        Integer current = data.getValue(Integer.class);
        // The SDK may first call this with null from an empty local cache and rerun it once the
        // server value arrives.
        if (current == null) {
            return Transaction.success(data);
        } else {
            data.setValue(current + amount);
        }
        return Transaction.success(data);
    }

    @Override
    public void onComplete(DatabaseError err, boolean committed, DataSnapshot snap) {
        // Only an error requeues; an outcome without an error is not retried here.
        if (err != null) {
            main.releaser.enqueue("9|:|" + path + "|:|" + amount);
        }
    }
}
