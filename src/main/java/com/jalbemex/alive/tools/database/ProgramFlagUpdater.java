/*
 * Transaction handler that overwrites a Program's flags and flager fields with fixed values, and
 * queues an op 5 retry entry when the transaction ends in an error.
 */
package com.jalbemex.alive.tools.database;

import com.jalbemex.alive.ActivityMain;
import com.jalbemex.alive.data.Program;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

final class ProgramFlagUpdater implements Transaction.Handler {
    final String programId;
    final int flags;
    final String flagName;
    final ActivityMain activity;

    ProgramFlagUpdater(int flags, String flagName, ActivityMain activity, String programId) {
        this.flags = flags;
        this.flagName = flagName;
        this.activity = activity;
        this.programId = programId;
    }

    @Override
    public Transaction.Result doTransaction(MutableData mutableData) {
        Program program = mutableData.getValue(Program.class);

        // A missing Program is left absent.
        if (program == null)
            return Transaction.success(mutableData);

        // Both fields are replaced rather than merged, so replaying the entry produces the same
        // result again.
        program.setFlags(flags);
        program.setFlager(flagName);

        mutableData.setValue(program);

        return Transaction.success(mutableData);
    }

    @Override
    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
        // A flagName that contains the field separator splits into more than four fields, and
        // drain skips any such entry.
        if (databaseError != null)
            activity.releaser.enqueue("5|:|" + programId + "|:|" + flags + "|:|" + flagName);
    }

}
