// Stand-in for the Firebase Realtime Database client (com.google.firebase.database): ValueEventListener.
package com.google.firebase.database;

/**
 * Hears the whole data at a location or query: once when added and again after each change.
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
