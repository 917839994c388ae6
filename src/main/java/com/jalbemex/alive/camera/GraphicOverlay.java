package com.jalbemex.alive.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.face.Face;

/**
 * Drawn over the camera preview: a circle around the marked face, if any.
 */
public class GraphicOverlay extends View {

    private final Paint paint = new Paint();
    private int previewWidth;
    private boolean mirrored;
    private Face face;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
        paint.setColor(0xFFffeb3b);
    }

    /**
     * previewWidth is the camera preview's width as shown, which face positions are measured in.
     * The front camera's picture is mirrored.
     */
    public void setCameraInfo(int previewWidth, int facing) {
        this.previewWidth = previewWidth;
        mirrored = facing == CameraSource.CAMERA_FACING_FRONT;
        invalidate();
    }

    /** The face to mark, or null for none. */
    public void setFace(Face face) {
        this.face = face;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (face == null || previewWidth == 0)
            return;
        float scale = (float) getWidth() / previewWidth;
        float x = (face.getPosition().x + face.getWidth() / 2) * scale;
        float y = (face.getPosition().y + face.getHeight() / 2) * scale;
        canvas.drawCircle(mirrored ? getWidth() - x : x, y, Math.max(face.getWidth(), face.getHeight()) / 2 * scale, paint);
    }
}
