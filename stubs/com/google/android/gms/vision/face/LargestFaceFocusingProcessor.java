// Stand-in for Play services Vision face detection (com.google.android.gms.vision.face):
// LargestFaceFocusingProcessor. No frames arrive here, so it is never called.
package com.google.android.gms.vision.face;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;

/**
 * Hands only the largest face of each frame to one tracker.
 */
public class LargestFaceFocusingProcessor implements Detector.Processor<Face> {

    private LargestFaceFocusingProcessor() {
    }

    public static class Builder {
        public Builder(Detector<Face> detector, Tracker<Face> tracker) {
        }

        public LargestFaceFocusingProcessor build() {
            return new LargestFaceFocusingProcessor();
        }
    }
}
