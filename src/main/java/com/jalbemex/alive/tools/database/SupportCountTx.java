/*
 * Transaction handler that adds one to the global supportCnt counter. It leaves an empty node
 * unchanged, so the counter must already exist to grow. On an error it queues the bare "11"
 * command, which carries no path because the node is fixed.
 */
package com.jalbemex.alive.tools.database;

import com.jalbemex.alive.ActivityMain;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

final class SupportCountTx implements Transaction.Handler {
    final ActivityMain main;

    SupportCountTx(ActivityMain activity) {
        main = activity;
    }

    @Override
    public Transaction.Result doTransaction(MutableData data) {
        Integer current = data.getValue(Integer.class);
        if (current == null) {
            return Transaction.success(data);
        } else {
            data.setValue(current + 1);
        }
        return Transaction.success(data);
    }

    @Override
    public void onComplete(DatabaseError err, boolean committed, DataSnapshot snap) {
        if (err != null) {
            main.releaser.enqueue("11");
        }
    }
}
