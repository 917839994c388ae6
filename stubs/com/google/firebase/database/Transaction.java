// Stand-in for the Firebase Realtime Database client (com.google.firebase.database): Transaction.
package com.google.firebase.database;

/**
 * A read-modify-write of one location. The handler gets the current value and returns
 * success(data) to store data's new value.
 */
public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        private Result(MutableData data) {
            this.data = data;
        }
    }

    public static Result success(MutableData data) {
        return new Result(data);
    }
}
