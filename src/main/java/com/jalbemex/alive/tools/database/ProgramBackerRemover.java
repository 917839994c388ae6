/*
 * Transaction handler that takes one backer and a given amount off a Program record, and queues an
 * op 6 retry entry with the program id and amount when the transaction ends in an error.
 */
package com.jalbemex.alive.tools.database;

import com.jalbemex.alive.ActivityMain;
import com.jalbemex.alive.data.Program;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

final class ProgramBackerRemover implements Transaction.Handler {
    final String programId;
    final int amount;
    final ActivityMain activity;

    ProgramBackerRemover(int amount, ActivityMain activity, String programId) {
        this.amount = amount;
        this.activity = activity;
        this.programId = programId;
    }

    @Override
    public Transaction.Result doTransaction(MutableData mutableData) {
        Program program = mutableData.getValue(Program.class);

        // If no Program exists at the node, nothing is written.
        if (program == null)
            return Transaction.success(mutableData);

        // For example, backers 3 and value 500 with amount 100 become 2 and 400; neither value is
        // floored at zero.
        program.setBackers(program.getBackers() - 1);
        program.setValue(program.getValue() - amount);

        mutableData.setValue(program);

        return Transaction.success(mutableData);
    }

    @Override
    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
        if (databaseError != null)
            activity.releaser.enqueue("6|:|" + programId + "|:|" + amount);
    }

}
