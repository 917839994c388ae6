// Stand-in for Firebase Storage (com.google.firebase.storage): StorageReference, a file below the
// app's files/storage/ folder.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A path in the bucket, e.g. "support/k1_123.jpg".
 */
public class StorageReference {
    private final Context context;
    private final String path;

    StorageReference(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(context, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    private File file() {
        return new File(new File(context.getFilesDir(), "storage"), path);
    }

    /** Copies the content at uri into this reference's file. */
    public UploadTask putFile(Uri uri) {
        File file = file();
        file.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new UploadTask(null);
        } catch (IOException e) {
            return new UploadTask(e);
        }
    }

    /** The stored file's file:// URI; fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.exists() ? Tasks.forResult(Uri.fromFile(file))
                : Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
    }
}
