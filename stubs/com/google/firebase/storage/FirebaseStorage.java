// Stand-in for Firebase Storage (com.google.firebase.storage): FirebaseStorage. Files are kept on
// this machine, under the app's files folder in storage/.
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * The storage bucket of the default app: the folder files/storage/ of the app.
 */
public class FirebaseStorage {
    private final Context context;

    private FirebaseStorage(Context context) {
        this.context = context;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(FirebaseApp.getInstance().getApplicationContext());
    }

    public StorageReference getReference() {
        return new StorageReference(context, "");
    }
}
