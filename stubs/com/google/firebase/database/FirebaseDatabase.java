// Stand-in for the Firebase Realtime Database client (com.google.firebase.database): FirebaseDatabase,
// a working database held in memory, one tree per process.
package com.google.firebase.database;

/**
 * The entry point: references into the one in-memory tree.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Store.normalize(path));
    }

    /** Accepted: the tree lives in memory for the life of the process either way. */
    public void setPersistenceEnabled(boolean enabled) {
    }
}
