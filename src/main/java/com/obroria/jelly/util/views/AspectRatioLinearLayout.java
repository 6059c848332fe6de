/*
 * A LinearLayout whose height is always forced from its width by a width-to-height ratio, taken
 * from the constructor or from the first attribute of the AspectRatioView styleable, defaulting to
 * 1.
 */
package com.obroria.jelly.util.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obroria.jelly.R;

public class AspectRatioLinearLayout extends LinearLayout {

    private float aspectRatio=1;

    public AspectRatioLinearLayout (Context context, float aspectRatio){
        super(context);
        this.aspectRatio=aspectRatio;
    }

    public AspectRatioLinearLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        TypedArray array=context.obtainStyledAttributes(attrs, R.styleable.AspectRatioView);
        if (array != null) {
            aspectRatio=array.getFloat(0, 1);
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is width divided by the ratio and imposed as EXACTLY, so width 1080 with ratio
        // 1.5 gives a height of 720.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio),
                MeasureSpec.EXACTLY));
    }

}
