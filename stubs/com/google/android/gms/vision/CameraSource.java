// Stand-in for Play services Vision (com.google.android.gms.vision): CameraSource. There is no
// camera here: starting succeeds and no frame is ever delivered.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

/**
 * Feeds camera frames to a detector and shows them on a surface.
 */
public class CameraSource {
    public static final int CAMERA_FACING_FRONT = 1;

    private final Size previewSize;
    private final int facing;

    private CameraSource(Size previewSize, int facing) {
        this.previewSize = previewSize;
        this.facing = facing;
    }

    /** Opens no camera: there is none, so no frame follows. */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        return this;
    }

    public void stop() {
    }

    public void release() {
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    public static class Builder {
        private int width;
        private int height;
        private int facing;

        public Builder(Context context, Detector<?> detector) {
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(new Size(width, height), facing);
        }
    }
}
