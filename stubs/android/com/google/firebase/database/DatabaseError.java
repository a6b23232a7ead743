// Stand-in for Firebase's DatabaseError (stubs/, see README): the in-memory tree never fails.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
