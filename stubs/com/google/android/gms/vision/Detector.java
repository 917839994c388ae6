// Stand-in for Play services Vision (com.google.android.gms.vision): Detector. There is no camera
// and no detection engine here, so no frame is ever given to a detector.
package com.google.android.gms.vision;

/**
 * Finds items of type T in camera frames and hands them to its processor.
 */
public abstract class Detector<T> {

    /** Takes what the detector found in each frame. */
    public interface Processor<T> {
    }

    /** What was found in one frame. */
    public static class Detections<T> {
    }

    /** Accepted; with no frames the processor is never called. */
    public void setProcessor(Processor<T> processor) {
    }
}
