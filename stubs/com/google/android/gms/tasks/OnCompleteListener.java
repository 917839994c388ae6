// Stand-in for the Play services Tasks API (com.google.android.gms.tasks): OnCompleteListener.
package com.google.android.gms.tasks;

/**
 * Hears that a task has finished, well or not.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
