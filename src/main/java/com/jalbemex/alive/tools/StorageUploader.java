package com.jalbemex.alive.tools;

import android.net.Uri;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

/**
 * Uploads images to cloud storage.
 */
public final class StorageUploader {

    /** The code the callback gets with a download URL; 0 and 3 mean local files to the callers. */
    private static final int UPLOADED = 1;

    private StorageUploader() {
    }

    /**
     * Stores file as "<folder>/<key>_<file name>", e.g. "support/k1_123.jpg", then passes its
     * download URL to callback. A failed upload calls nothing back. A null file (a program saved
     * without a picked image) uploads nothing.
     */
    public static void uploadImage(Uri file, String key, String folder, ResultCallback callback) {
        if (file == null)
            return;
        StorageReference ref = FirebaseStorage.getInstance().getReference()
                .child(folder + "/" + key + "_" + file.getLastPathSegment());
        ref.putFile(file).addOnCompleteListener(upload -> {
            if (upload.isSuccessful()) {
                ref.getDownloadUrl().addOnCompleteListener(url -> {
                    if (url.isSuccessful())
                        callback.onResult(UPLOADED, url.getResult().toString());
                });
            }
        });
    }
}
