// Stand-in for Google Mobile Vision's FaceDetector, on top of Android's android.media.FaceDetector
// (which finds faces in an RGB_565 bitmap of even width).
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {

    public static final int FAST_MODE = 0;
    public static final int ACCURATE_MODE = 1;

    private static final int MAX_FACES = 8;

    private boolean released;

    private FaceDetector() {
    }

    /**
     * Mobile Vision also reports false until its native library is available; here only release()
     * does.
     */
    public boolean isOperational() {
        return !released;
    }

    public SparseArray<Face> detect(Frame frame) {
        Bitmap source = frame.getBitmap();
        int width = source.getWidth() & ~1;
        Bitmap bitmap = Bitmap.createBitmap(width, source.getHeight(), Bitmap.Config.RGB_565);
        new android.graphics.Canvas(bitmap).drawBitmap(source, 0, 0, null);
        android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
        int count = new android.media.FaceDetector(width, bitmap.getHeight(), MAX_FACES).findFaces(bitmap, found);
        bitmap.recycle();
        SparseArray<Face> faces = new SparseArray<Face>();
        for (int i = 0; i < count; i++) faces.append(i, new Face());
        return faces;
    }

    public void release() {
        released = true;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * Tracking and mode settings are ignored, unlike Mobile Vision.
         */
        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        public Builder setMode(int mode) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
