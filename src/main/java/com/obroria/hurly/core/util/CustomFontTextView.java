/*
 * A TextView that loads its typeface from the app's assets, using the path given in its
 * CustomTextview typeface XML attribute.
 */
package com.obroria.hurly.core.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obroria.hurly.core.R;

public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor the asset font is not loaded and the default typeface shows.
        if (isInEditMode()) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextview);
        String font = a.getString(R.styleable.CustomTextview_typeface);
        // The font string is read before the array is recycled. Without the attribute, font is
        // null and the default typeface stays.
        a.recycle();
        if(font != null) {
            this.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
        }
    }

}
