// Stand-in for Firebase's DatabaseReference (stubs/, see README): a path in FirebaseDatabase's tree.
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    public void setValue(Object value) {
        database.write(path, value);
    }

    public void setValue(Object value, CompletionListener listener) {
        database.write(path, value);
        // Runs at once on the caller's thread; Firebase calls it later, after the write completes.
        listener.onComplete(null, this);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.stopListening(listener);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
