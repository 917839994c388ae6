// Stand-in for Firebase App (com.google.firebase.FirebaseApp): holds the application context that
// the other Firebase stand-ins need. The stand-ins that are handed a Context initialise it.
package com.google.firebase;

import android.content.Context;

/**
 * The default app of this process.
 */
public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** A process has one application; a test host may start a new one, which then takes over. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FirebaseApp(app);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
