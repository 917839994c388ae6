// Stand-in for the Firebase Realtime Database client (com.google.firebase.database): MutableData.
package com.google.firebase.database;

/**
 * The value a transaction handler reads and replaces.
 */
public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.fromTree(value, valueType);
    }

    public void setValue(Object value) {
        this.value = ValueMapper.toTree(value);
    }
}
