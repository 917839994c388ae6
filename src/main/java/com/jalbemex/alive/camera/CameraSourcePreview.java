/*
 * Holds one SurfaceView child, laid out to cover the whole view. start records the source and
 * overlay and sets a request flag, while the surface callback records whether a surface exists.
 * Whichever of the two comes last starts the source, passes the shown preview width and the camera
 * facing to the overlay, and clears the request. Because the request is cleared, a later
 * re-created surface does not restart the camera unless start is called again.
 */
package com.jalbemex.alive.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * Shows the camera picture in a SurfaceView that fills this view. The camera starts once both
 * start has been called and the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {

    private final SurfaceView surfaceView;
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    // The callback cannot throw the IOException on, so the failure is only logged
                    // and the camera stays unstarted.
                    Log.e("Alive", "Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Losing the surface does not stop the source; that happens only through stop().
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        startRequested = true;
        startIfReady();
    }

    public void stop() {
        // Before the first start call cameraSource is null, so stop does nothing.
        if (cameraSource != null)
            cameraSource.stop();
    }

    /** Also tells the overlay the preview's width as shown (its height when upright) and facing. */
    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            Size size = cameraSource.getPreviewSize();
            // For example, a 1280x720 preview gives the overlay 720 in portrait and 1280
            // otherwise.
            boolean upright = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            overlay.setCameraInfo(upright ? size.getHeight() : size.getWidth(), cameraSource.getCameraFacing());
            startRequested = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The surface is stretched to the view's full size, whatever the preview's aspect ratio.
        surfaceView.layout(0, 0, right - left, bottom - top);
    }
}
