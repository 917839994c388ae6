/*
 * Transaction handler that lowers an integer node by one; if the transaction ends in an error, it
 * queues a retry entry under op 3 with the program id.
 */
package com.jalbemex.alive.tools.database;

import com.jalbemex.alive.ActivityMain;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

final class CounterDecrementer implements Transaction.Handler {
    final String programId;
    final ActivityMain activity;

    CounterDecrementer(ActivityMain activity, String programId) {
        this.activity = activity;
        this.programId = programId;
    }

    @Override
    public Transaction.Result doTransaction(MutableData mutableData) {
        Integer value = mutableData.getValue(Integer.class);

        // A missing node is committed unchanged rather than created.
        if (value == null)
            return Transaction.success(mutableData);

        // There is no lower bound here, so a stored 0 becomes -1.
        value = value - 1;

        mutableData.setValue(value);

        return Transaction.success(mutableData);
    }

    @Override
    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
        // TransactionQueue.drain replays op 3 entries through addPlayed.
        if (databaseError != null)
            activity.releaser.enqueue("3|:|" + programId);
    }

}
