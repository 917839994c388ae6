// Stand-in for Firebase Storage (com.google.firebase.storage): UploadTask, an upload already done.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

/**
 * The outcome of putFile.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    /** The state of a finished upload. */
    public static class TaskSnapshot {
    }

    UploadTask(Exception exception) {
        super(exception == null ? new TaskSnapshot() : null, exception);
    }
}
