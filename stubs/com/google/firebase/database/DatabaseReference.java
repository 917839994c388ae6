// Stand-in for the Firebase Realtime Database client (com.google.firebase.database): DatabaseReference,
// a location in the in-memory tree.
package com.google.firebase.database;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A location in the tree. Writes take effect at once; listeners hear of them on the main thread.
 */
public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) {
        super(path);
    }

    /** A path of one or more segments below this location, e.g. "status/money". */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(Store.normalize(path + "/" + pathString));
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(Store.INSTANCE.pushKey());
    }

    /** The last segment of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference("");
    }

    /** A bean, map, list, String, Boolean or number; null removes the location. */
    public void setValue(Object value) {
        Store.INSTANCE.write(Collections.singletonMap(path, ValueMapper.toTree(value)));
    }

    public void setValue(Object value, CompletionListener listener) {
        setValue(value);
        Store.post(() -> listener.onComplete(null, this));
    }

    /** Writes each value at its path below this location ("name" or "/a/b"), all at once. */
    public void updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            values.put(Store.normalize(path + "/" + e.getKey()), ValueMapper.toTree(e.getValue()));
        }
        Store.INSTANCE.write(values);
    }

    public void removeValue() {
        setValue(null);
    }

    /**
     * Runs the handler on the current value on the main thread and stores what it returns. An
     * exception from the handler aborts the transaction with an error.
     */
    public void runTransaction(Transaction.Handler handler) {
        Store.post(() -> {
            MutableData data = new MutableData(Store.INSTANCE.get(path));
            DatabaseError error = null;
            try {
                setValue(handler.doTransaction(data).data.value);
            } catch (RuntimeException e) {
                error = DatabaseError.fromException(e);
            }
            DatabaseError err = error;
            DataSnapshot snapshot = new DataSnapshot(this, Store.INSTANCE.get(path), null);
            Store.post(() -> handler.onComplete(err, err == null, snapshot));
        });
    }

    /** The location's path from the root, e.g. "/users/u1/status"; the root is "/". */
    @Override
    public String toString() {
        return "/" + path;
    }
}
