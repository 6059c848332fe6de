/*
 * Measures an image view so its box takes the bitmap's aspect ratio while staying within the width
 * and height ImageView measured, and reports each new size to an optional listener. onMeasure lets
 * ImageView measure first and then narrows the result. onSizeChanged runs after layout assigns a
 * size and forwards that size to the listener.
 */
package com.obroria.wiire.core.util.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class FitCenterImageView extends ImageView{
    private OnSizeChangedListener onSizeChangedListener;

    public FitCenterImageView(Context context) {
        super(context);
    }

    public FitCenterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitCenterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Drawables that are not bitmaps, and a null bitmap, keep the size ImageView measured.
        if (getDrawable() != null){
            if (getDrawable() instanceof BitmapDrawable){
                Bitmap bmap = ((BitmapDrawable) getDrawable()).getBitmap();
                if (bmap != null){
                    int bmapWidth = bmap.getWidth();
                    int bmapHeight = bmap.getHeight();
                    float resultWidth = width;
                    // Fill the measured width and derive the height from the bitmap ratio, e.g.
                    // width 400 with a 1280x720 bitmap gives 400*720/1280 = 225. If that exceeds
                    // the measured height, say 200, the height is pinned and the width becomes
                    // 200*1280/720 = 355.6, which the cast below truncates to 355.
                    float resultHeight = resultWidth * bmapHeight / bmapWidth;
                    if (resultHeight > height){
                        resultHeight = height;
                        resultWidth = resultHeight * bmapWidth / bmapHeight;
                    }
                    setMeasuredDimension((int)resultWidth, (int)resultHeight);
                }
            }
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        this.onSizeChangedListener = onSizeChangedListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null)
            onSizeChangedListener.onSizeChanged(this, w, h);
    }

    public interface OnSizeChangedListener{
        void onSizeChanged(View view, int w, int h);
    }
}
