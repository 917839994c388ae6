/*
 * Transaction handler that either creates a chat record between two users or raises its message
 * count. When the transaction ends with a database error, it queues a retry entry. doTransaction
 * runs against the node's current value, and onComplete only reacts to errors.
 */
package com.jalbemex.alive.tools.database;

import com.jalbemex.alive.ActivityMain;
import com.jalbemex.alive.data.Chat;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;

import java.util.HashMap;

final class ChatCountIncrementer implements Transaction.Handler {
    final String senderId;
    final String firstUserId;
    final String firstUserName;
    final String secondUserId;
    final String secondUserName;
    final ActivityMain activity;

    ChatCountIncrementer(String firstUserId, String secondUserId, String firstUserName, String secondUserName, ActivityMain activity, String senderId) {
        this.firstUserId = firstUserId;
        this.secondUserId = secondUserId;
        this.firstUserName = firstUserName;
        this.secondUserName = secondUserName;
        this.activity = activity;
        this.senderId = senderId;
    }

    @Override
    public Transaction.Result doTransaction(MutableData mutableData) {
        HashMap<String, Object> timestampNow = new HashMap<>();
        timestampNow.put("timestamp", ServerValue.TIMESTAMP);

        Chat chat = mutableData.getValue(Chat.class);

        // A missing node gets a new Chat whose count starts at 0, not 1, stamped with the
        // server-time placeholder.
        if (chat == null) {
            mutableData.setValue(new Chat(firstUserId, secondUserId, firstUserName, secondUserName, 0, timestampNow));

            return Transaction.success(mutableData);
        }

        // For an existing chat the count rises by one, so 4 becomes 5, and the last-changed time
        // is replaced with the server timestamp.
        chat.setCount(chat.getCount() + 1);
        chat.setTimestampLastChanged(timestampNow);

        mutableData.setValue(chat);

        return Transaction.success(mutableData);
    }

    @Override
    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
        // An aborted commit without an error is ignored. The entry is op 4 followed by the sender,
        // the second user, both names and the first user, six fields in all.
        if (databaseError != null)
            activity.releaser.enqueue("4|:|" + senderId + "|:|" + secondUserId + "|:|" + firstUserName + "|:|" + secondUserName + "|:|" + firstUserId);
    }

}
