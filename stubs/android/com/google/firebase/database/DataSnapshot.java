// Stand-in for Firebase's DataSnapshot (stubs/, see README): the value at a path when it was read.
package com.google.firebase.database;

import androidx.annotation.Nullable;

import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    @Nullable
    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String key) {
        return new DataSnapshot(value instanceof Map ? ((Map<?, ?>) value).get(key) : null);
    }
}
