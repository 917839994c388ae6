// Stand-in for the Firebase Realtime Database client (com.google.firebase.database): DataSnapshot.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The data at a location (or what a query sees there) at one moment. Its children come in the
 * query's order.
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    final Object value;
    private final Query order;

    DataSnapshot(DatabaseReference ref, Object value, Query order) {
        this.ref = ref;
        this.value = value;
        this.order = order;
    }

    /** Maps, lists (for keys 0, 1, 2, ...), Long, Double, Boolean, String, or null. */
    public Object getValue() {
        return ValueMapper.fromTree(value, Object.class);
    }

    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.fromTree(value, valueType);
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChildren() {
        return value instanceof Map;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : Store.children(value, order)) {
            list.add(new DataSnapshot(ref.child(e.getKey()), e.getValue(), null));
        }
        return list;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
