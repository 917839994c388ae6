package com.jalbemex.alive.camera;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;

/**
 * Passes the tracked face to the listener. Detection runs off the main thread, so both the
 * listener and the overlay are reached through the overlay's queue.
 */
public class FaceTracker extends Tracker<Face> {

    /** When on, the overlay marks the tracked face. */
    public boolean extraFun;

    private final GraphicOverlay overlay;
    private final FaceListener listener;

    public FaceTracker(GraphicOverlay overlay, FaceListener listener) {
        this.overlay = overlay;
        this.listener = listener;
    }

    @Override
    public void onUpdate(Detector.Detections<Face> detections, Face face) {
        overlay.post(() -> {
            overlay.setFace(extraFun ? face : null);
            listener.onFaceUpdate(face);
        });
    }

    @Override
    public void onDone() {
        overlay.post(() -> overlay.setFace(null));
    }
}
