/*
 * CheckedTextView that applies the app's HelveticaLT-keyed typeface on creation. The typeface is
 * loaded through JellyTypeface's shared per-style cache.
 */
package com.obroria.jelly.util.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.obroria.jelly.R;

public class CheckedTextViewDefaultTypeface extends CheckedTextView {

    public CheckedTextViewDefaultTypeface(Context context) {
        super(context);
        // This constructor has no edit-mode check, so it loads the asset typeface even in a layout
        // preview.
        setDefaultTypeface(context, JellyTypeface.Style.HelveticaLT);
    }

    public CheckedTextViewDefaultTypeface(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            // The Typeface styleable is obtained and recycled without reading any value, so an XML
            // typeface attribute has no effect here.
            TypedArray typeface = context.obtainStyledAttributes(attrs, R.styleable.Typeface);
            if (typeface != null) {
                typeface.recycle();
            }

            // fromID(0) always resolves to HelveticaLT, which maps to the Roboto-Light asset.
            JellyTypeface.Style result = JellyTypeface.Style.fromID(0);
            setDefaultTypeface(context, result);
        }
    }

    private void setDefaultTypeface(Context context, JellyTypeface.Style result) {
        setTypeface(JellyTypeface.getAppTypeface(context, result));
    }
}
