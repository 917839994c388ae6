// Stand-in for FirebaseUI Database (com.firebase.ui.database): ObservableSnapshotArray, the rows
// of a FirebaseRecyclerAdapter.
package com.firebase.ui.database;

import com.google.firebase.database.DataSnapshot;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * The query's snapshots in order, each with the object read from it.
 */
public class ObservableSnapshotArray<T> extends AbstractList<T> {
    private final Class<T> modelClass;
    final List<DataSnapshot> snapshots = new ArrayList<>();
    private final List<T> models = new ArrayList<>();

    ObservableSnapshotArray(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    @Override
    public T get(int index) {
        return models.get(index);
    }

    @Override
    public int size() {
        return snapshots.size();
    }

    public DataSnapshot getSnapshot(int index) {
        return snapshots.get(index);
    }

    void insert(int index, DataSnapshot snapshot) {
        snapshots.add(index, snapshot);
        models.add(index, snapshot.getValue(modelClass));
    }

    void replace(int index, DataSnapshot snapshot) {
        snapshots.set(index, snapshot);
        models.set(index, snapshot.getValue(modelClass));
    }

    void delete(int index) {
        snapshots.remove(index);
        models.remove(index);
    }

    /** The index of the row with this key, or -1. */
    int indexOfKey(String key) {
        for (int i = 0; i < snapshots.size(); i++) {
            if (snapshots.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    void reset() {
        snapshots.clear();
        models.clear();
    }
}
