// Stands in for picasso-face-detection's FaceCenterCrop
// (com.rohitarya.picasso.facedetection.transformation), which no registry serves: only the
// members the app calls, written from those calls.
package com.rohitarya.picasso.facedetection.transformation;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.rohitarya.picasso.facedetection.transformation.core.PicassoFaceDetector;
import com.squareup.picasso.Transformation;

/**
 * Crops a bitmap to width x height around the faces in it (Android's FaceDetector), or around
 * its centre when no face is found or PicassoFaceDetector is not initialized.
 */
public class FaceCenterCrop implements Transformation {

    private static final int MAX_FACES = 5;

    private final int width;
    private final int height;

    public FaceCenterCrop(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int sw = source.getWidth(), sh = source.getHeight();
        // The largest part of the source with the target's aspect ratio.
        float scale = Math.min((float) sw / width, (float) sh / height);
        int cw = Math.max(1, Math.round(width * scale));
        int ch = Math.max(1, Math.round(height * scale));
        PointF focus = PicassoFaceDetector.isInitialized() ? facesCentre(source) : null;
        if (focus == null) {
            focus = new PointF(sw / 2f, sh / 2f);
        }
        int left = Math.max(0, Math.min(sw - cw, Math.round(focus.x - cw / 2f)));
        int top = Math.max(0, Math.min(sh - ch, Math.round(focus.y - ch / 2f)));
        Bitmap cropped = Bitmap.createBitmap(source, left, top, cw, ch);
        Bitmap result = Bitmap.createScaledBitmap(cropped, width, height, true);
        if (cropped != result && cropped != source) {
            cropped.recycle();
        }
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    /** The middle of the faces found, or null. FaceDetector wants RGB_565 and an even width. */
    private static PointF facesCentre(Bitmap source) {
        int w = source.getWidth() & ~1, h = source.getHeight();
        if (w == 0 || h == 0) {
            return null;
        }
        Bitmap rgb = Bitmap.createBitmap(source, 0, 0, w, h).copy(Bitmap.Config.RGB_565, false);
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        int found = new FaceDetector(w, h, MAX_FACES).findFaces(rgb, faces);
        rgb.recycle();
        if (found <= 0) {
            return null;
        }
        PointF centre = new PointF();
        PointF mid = new PointF();
        for (int i = 0; i < found; i++) {
            faces[i].getMidPoint(mid);
            centre.x += mid.x / found;
            centre.y += mid.y / found;
        }
        return centre;
    }

    @Override
    public String key() {
        return "FaceCenterCrop(" + width + "x" + height + ")";
    }
}
