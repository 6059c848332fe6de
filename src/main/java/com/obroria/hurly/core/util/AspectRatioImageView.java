/*
 * An ImageView whose height is its measured width divided by aspectRatio, which is width over
 * height. It reports every size change to an optional SizeInformer listener.
 */
package com.obroria.hurly.core.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView implements SizeInformer {

    /**
     * Width-to-height ratio. Zero or a negative value turns the override off, and the parent's
     * height spec is used unchanged.
     */
    float aspectRatio = 2.0f;
    SizeInformer.Listener sizeInformerListener;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 400px width spec with ratio 2.0 forces an exact height of 200px.
        // setAspectRatio does not request a layout, so a new ratio applies only at the next
        // measure.
        super.onMeasure(widthMeasureSpec,
                aspectRatio > 0
                        ? MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio), MeasureSpec.EXACTLY)
                        : heightMeasureSpec);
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

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is dropped on detach, so a view attached again reports nothing until a
        // listener is set again.
        sizeInformerListener = null;
    }
}
