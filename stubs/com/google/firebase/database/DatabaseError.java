// Stand-in for the Firebase Realtime Database client (com.google.firebase.database): DatabaseError.
package com.google.firebase.database;

/**
 * An error reported to a listener or a transaction. The in-memory database has no access rules,
 * so the only error it reports is an exception thrown by a transaction handler.
 */
public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError("User code called from the database runloop threw an exception:\n" + e);
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
