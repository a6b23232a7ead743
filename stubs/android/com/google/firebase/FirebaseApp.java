// Stand-in for Firebase's FirebaseApp (stubs/, see README): the app only initialises it.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp instance = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return instance;
    }
}
