// Stand-in for Play services Vision (com.google.android.gms.vision): Tracker. No item ever reaches
// a tracker here.
package com.google.android.gms.vision;

/**
 * Follows one detected item from frame to frame.
 */
public class Tracker<T> {
    /** The item was seen again, in its latest state. */
    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    /** The item is gone for good. */
    public void onDone() {
    }
}
