/*
 * Resizes an ImageView to its bitmap's proportions after the normal measure pass, and reports size
 * changes to an optional SizeInformer listener. The width is kept and the height is scaled from
 * it. When fitHeight is set and that height would exceed the measured height, the height is kept
 * instead and the width shrinks. Only BitmapDrawable content with a non-null bitmap is resized;
 * any other content keeps the standard measurement.
 */
package com.obroria.hurly.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that sizes itself to its bitmap's aspect ratio, optionally
 * limited to the measured height.
 */
public class FitCenterImageView extends ImageView implements SizeInformer {

    /**
     * False by default, so the height follows the width even past the measured height.
     */
    private boolean fitHeight;
    private Listener sizeInformerListener;

    public FitCenterImageView(Context context) {
        super(context);
    }

    public FitCenterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitCenterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFitHeight(boolean fitHeight) {
        this.fitHeight = fitHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int availableWidth = getMeasuredWidth();
        int availableHeight = getMeasuredHeight();

        if (getDrawable() != null && getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable)getDrawable()).getBitmap();
            if (bitmap != null) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();

                // Example: an available width of 300 and a 600x400 bitmap give scaledHeight =
                // 300*400/600 = 200.
                float scaledHeight = ((float)availableWidth * (float)bitmapHeight) /
                        ((float)bitmapWidth);

                // Example with fitHeight set: 300x150 available and a 600x400 bitmap give 200 >
                // 150, so the width becomes 150*600/400 = 225 and the result is 225x150.
                if (fitHeight && scaledHeight > availableHeight) {
                    availableWidth = (int)(((float)availableHeight *
                            (float)bitmapWidth) / (float)bitmapHeight);
                } else {
                    // Cast truncates toward zero.
                    availableHeight = (int)scaledHeight;
                }

                // Replaces the result from super whatever the spec modes, so when fitHeight is off
                // the height can go beyond an AT_MOST limit.
                this.setMeasuredDimension(availableWidth, availableHeight);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(sizeInformerListener != null)
            sizeInformerListener.onSizeChanged(this, w, h);
    }

    @Override
    public void setSizeInformerListener(Listener listener) {
        sizeInformerListener = listener;
    }
}
