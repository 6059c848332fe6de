/*
 * EditText inflated from XML that sets the HelveticaLT-keyed app typeface. It skips that step in
 * the layout editor, and it is the base for the line-count and shadow variants.
 */
package com.obroria.jelly.util.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.obroria.jelly.R;

public class EditTextDefaultTypeface extends EditText {

    public EditTextDefaultTypeface(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            TypedArray typeface = context.obtainStyledAttributes(attrs, R.styleable.Typeface);
            if (typeface != null) {
                typeface.recycle();
            }

            // As in the checked variant, the attributes are recycled unread, so the style is
            // always id 0.
            JellyTypeface.Style result = JellyTypeface.Style.fromID(0);
            setDefaultTypeface(context, result);
        }
    }

    private void setDefaultTypeface(Context context, JellyTypeface.Style result) {
        setTypeface(JellyTypeface.getAppTypeface(context, result));
    }
}
