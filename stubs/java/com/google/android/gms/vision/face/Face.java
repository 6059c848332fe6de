// Stand-in for Google Mobile Vision's Face: one face found in a frame, by the midpoint between
// its eyes and the eyes' distance.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {

    private final PointF midPoint;
    private final float eyesDistance;

    Face(PointF midPoint, float eyesDistance) {
        this.midPoint = midPoint;
        this.eyesDistance = eyesDistance;
    }

    public PointF getMidPoint() {
        return midPoint;
    }

    public float getEyesDistance() {
        return eyesDistance;
    }
}
