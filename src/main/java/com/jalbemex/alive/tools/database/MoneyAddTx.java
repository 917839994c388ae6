/*
 * Transaction handler that adds a signed amount to a money node. An empty node is left unchanged
 * rather than set to the amount. On an error it queues a code-7 command with the stored path and
 * amount, matching DbPaths.addMoney.
 */
package com.jalbemex.alive.tools.database;

import com.jalbemex.alive.ActivityMain;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

final class MoneyAddTx implements Transaction.Handler  {
    final int amount;
    final ActivityMain main;
    final String path;

    MoneyAddTx(int nut, ActivityMain activity, String dbPath) {
        amount = nut;
        main = activity;
        path = dbPath;
    }

    @Override
    public Transaction.Result doTransaction(MutableData data) {
        Integer current = data.getValue(Integer.class);
        if (current == null) {
            return Transaction.success(data);
        } else {
            // A refund path passes a negative amount: a balance of 50 with amount -20 becomes 30.
            data.setValue(current + amount);
        }
        return Transaction.success(data);
    }

    @Override
    public void onComplete(DatabaseError err, boolean committed, DataSnapshot snap) {
        if (err != null) {
            main.releaser.enqueue("7|:|" + path + "|:|" + amount);
        }
    }
}
