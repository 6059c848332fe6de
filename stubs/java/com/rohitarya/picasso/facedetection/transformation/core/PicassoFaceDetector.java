// Stands in for picasso-face-detection's PicassoFaceDetector
// (com.rohitarya.picasso.facedetection.transformation.core), which no registry serves: only the
// members the app calls, written from those calls.
package com.rohitarya.picasso.facedetection.transformation.core;

import android.content.Context;

/**
 * Switches face detection for FaceCenterCrop on (initialize) and off (releaseDetector). The
 * detection itself is Android's own android.media.FaceDetector.
 */
public final class PicassoFaceDetector {

    private static volatile boolean ready;

    private PicassoFaceDetector() {
    }

    public static void initialize(Context context) {
        ready = true;
    }

    public static void releaseDetector() {
        ready = false;
    }

    public static boolean isInitialized() {
        return ready;
    }
}
