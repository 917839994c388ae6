package com.jalbemex.alive.camera;

import com.google.android.gms.vision.face.Face;

/**
 * Hears each update of the tracked face, on the main thread.
 */
public interface FaceListener {
    void onFaceUpdate(Face face);
}
