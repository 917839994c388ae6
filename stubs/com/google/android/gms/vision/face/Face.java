// Stand-in for Play services Vision face detection (com.google.android.gms.vision.face): Face.
// No face is ever found here.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

/**
 * A face found in a frame: its top-left corner and size in frame pixels, and how likely it smiles.
 */
public class Face {
    private final PointF position;
    private final float width;
    private final float height;
    private final float isSmilingProbability;

    Face(PointF position, float width, float height, float isSmilingProbability) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.isSmilingProbability = isSmilingProbability;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getIsSmilingProbability() {
        return isSmilingProbability;
    }
}
