package com.obroria.jelly.util.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a (blurred) screen bitmap through a mask: the bitmap is laid over the screen where this
 * view stands, and {@link #draw(Canvas, Paint)} decides the shape it shows in (the whole view by
 * default). bitmapPaint stays null until a bitmap is set.
 */
public class BitmapMaskView extends View {

    protected Paint bitmapPaint;

    private Bitmap bitmap;
    private float scale = 1f;
    private final int[] location = new int[2];
    private final Matrix matrix = new Matrix();

    public BitmapMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param bitmap the screen, shrunk by scale (one bitmap pixel covers scale screen pixels)
     */
    public void setBitmap(Bitmap bitmap, float scale) {
        this.bitmap = bitmap;
        this.scale = scale;
        if (bitmap == null) {
            bitmapPaint = null;
        } else {
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmapPaint != null && bitmap != null) {
            // Places the screen bitmap so that its pixels line up with the screen behind this view,
            // wherever the view has moved to.
            getLocationOnScreen(location);
            matrix.setScale(scale, scale);
            matrix.postTranslate(-location[0], -location[1]);
            bitmapPaint.getShader().setLocalMatrix(matrix);
            draw(canvas, bitmapPaint);
        }
    }

    /**
     * Draws the mask shape with the bitmap paint.
     */
    protected void draw(Canvas canvas, Paint paint) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
