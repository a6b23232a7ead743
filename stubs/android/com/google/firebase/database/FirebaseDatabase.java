// Stand-in for Firebase Realtime Database (stubs/, see README): one in-memory tree in the app's
// process. Writes store at once; value listeners hear, on the main thread, the value at their path
// when added and again after each write at, above or below it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Map<String, Object> root = new HashMap<>();
    private final Map<ValueEventListener, String> listeners = new LinkedHashMap<>(); // each with its path

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String key : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        List<String> keys = segments(path);
        Map<String, Object> node = root;
        for (String key : keys.subList(0, keys.size() - 1)) {
            Object child = node.get(key);
            if (!(child instanceof Map)) node.put(key, child = new HashMap<String, Object>());
            node = (Map<String, Object>) child;
        }
        Object stored = copy(value);
        if (stored == null) node.remove(keys.get(keys.size() - 1));
        else node.put(keys.get(keys.size() - 1), stored);
        for (Map.Entry<ValueEventListener, String> l : new ArrayList<>(listeners.entrySet())) {
            String at = l.getValue();
            if ((path + "/").startsWith(at + "/") || (at + "/").startsWith(path + "/")) deliver(at, l.getKey());
        }
    }

    synchronized void listen(String path, ValueEventListener listener, boolean keep) {
        if (keep) listeners.put(listener, path);
        deliver(path, listener);
    }

    synchronized void stopListening(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private void deliver(String path, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(read(path));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    private static List<String> segments(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) if (!key.isEmpty()) keys.add(key);
        return keys;
    }

    /** Maps become nodes of their own, so that later writes below them never reach the caller's map. */
    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> node = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) node.put(String.valueOf(e.getKey()), copy(e.getValue()));
        return node;
    }
}
