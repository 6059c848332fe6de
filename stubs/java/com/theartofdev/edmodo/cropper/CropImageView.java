// Stands in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper), which no
// registry serves: only the members the app calls, written from those calls.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap with a crop frame over it. Dragging inside the frame moves it, dragging a corner
 * resizes it (keeping the aspect ratio when it is fixed); getCroppedImage cuts the framed part
 * out of the bitmap.
 */
public class CropImageView extends ImageView {

    private static final float MIN_SIZE = 32f;
    private static final float HANDLE_DP = 24f;

    private Bitmap bitmap;
    /** The frame, in bitmap pixels. */
    private final RectF crop = new RectF();
    private int aspectX = 1, aspectY = 1;
    private boolean fixedAspectRatio;

    private final Paint shade = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix toView = new Matrix();
    private final Matrix toBitmap = new Matrix();

    /** The corner being dragged (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left), -1 for a move, -2 for none. */
    private int dragging = -2;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        shade.setColor(Color.argb(128, 0, 0, 0));
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        resetFrame();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        resetFrame();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        resetFrame();
    }

    /** The framed part of the bitmap, or null while there is no bitmap. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(crop.left));
        int top = Math.max(0, Math.round(crop.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(crop.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(crop.height()));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    /** The whole bitmap, or with a fixed ratio the largest centred frame of that ratio. */
    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (fixedAspectRatio && aspectX > 0 && aspectY > 0) {
            float fw = Math.min(w, h * aspectX / aspectY);
            float fh = fw * aspectY / aspectX;
            crop.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        } else {
            crop.set(0, 0, w, h);
        }
        invalidate();
    }

    /** Bitmap pixels to view pixels, through the drawable's own (density scaled) size. */
    private boolean updateMatrices() {
        Drawable d = getDrawable();
        if (bitmap == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return false;
        }
        toView.setScale((float) d.getIntrinsicWidth() / bitmap.getWidth(),
                (float) d.getIntrinsicHeight() / bitmap.getHeight());
        toView.postConcat(getImageMatrix());
        toView.postTranslate(getPaddingLeft(), getPaddingTop());
        return toView.invert(toBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the shade and a plain border are drawn in this stub, unlike the library's crop
        // overlay, which also draws corner marks and guidelines.
        super.onDraw(canvas);
        if (!updateMatrices()) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF frame = new RectF(crop);
        toView.mapRect(image);
        toView.mapRect(frame);
        canvas.drawRect(image.left, image.top, image.right, frame.top, shade);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shade);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shade);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shade);
        canvas.drawRect(frame, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!updateMatrices()) {
            return super.onTouchEvent(event);
        }
        float[] p = {event.getX(), event.getY()};
        toBitmap.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the four corners or the inside of the frame can be grabbed in this stub,
                // unlike the library, which also lets each edge be dragged on its own.
                dragging = cornerAt(event.getX(), event.getY());
                if (dragging == -2 && crop.contains(p[0], p[1])) {
                    dragging = -1;
                }
                lastX = p[0];
                lastY = p[1];
                return dragging != -2;
            case MotionEvent.ACTION_MOVE:
                if (dragging == -1) {
                    float dx = Math.max(-crop.left, Math.min(p[0] - lastX, bitmap.getWidth() - crop.right));
                    float dy = Math.max(-crop.top, Math.min(p[1] - lastY, bitmap.getHeight() - crop.bottom));
                    crop.offset(dx, dy);
                } else if (dragging >= 0) {
                    resizeTo(p[0], p[1]);
                }
                lastX = p[0];
                lastY = p[1];
                invalidate();
                return dragging != -2;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = dragging != -2;
                dragging = -2;
                return handled;
        }
        return super.onTouchEvent(event);
    }

    /** The frame corner within reach of the touch (view pixels), or -2. */
    private int cornerAt(float x, float y) {
        RectF frame = new RectF(crop);
        toView.mapRect(frame);
        float reach = HANDLE_DP * getResources().getDisplayMetrics().density;
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top},
                {frame.right, frame.bottom}, {frame.left, frame.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
                return i;
            }
        }
        return -2;
    }

    /** Moves the dragged corner to (x, y) in bitmap pixels; the opposite corner stays. */
    private void resizeTo(float x, float y) {
        boolean right = dragging == 1 || dragging == 2;
        boolean bottom = dragging == 2 || dragging == 3;
        float anchorX = right ? crop.left : crop.right;
        float anchorY = bottom ? crop.top : crop.bottom;
        float maxW = right ? bitmap.getWidth() - anchorX : anchorX;
        float maxH = bottom ? bitmap.getHeight() - anchorY : anchorY;
        float w = Math.min(maxW, Math.max(MIN_SIZE, right ? x - anchorX : anchorX - x));
        float h = Math.min(maxH, Math.max(MIN_SIZE, bottom ? y - anchorY : anchorY - y));
        if (fixedAspectRatio && aspectX > 0 && aspectY > 0) {
            w = Math.min(w, h * aspectX / aspectY);
            h = w * aspectY / aspectX;
        }
        crop.set(right ? anchorX : anchorX - w, bottom ? anchorY : anchorY - h,
                right ? anchorX + w : anchorX, bottom ? anchorY + h : anchorY);
    }
}
