/*
 * Line-count-reporting EditText that also applies the project's default text shadow.
 */
package com.obroria.jelly.util.typeface;

import android.content.Context;
import android.util.AttributeSet;

import com.obroria.jelly.util.ShadowUtil;

public class EditTextDefaultTypefaceLineCountInformerShadow extends EditTextDefaultTypefaceLineCountInformer {

    public EditTextDefaultTypefaceLineCountInformerShadow(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Runs after the parent constructor, so the typeface is already set.
        if (!isInEditMode())
            ShadowUtil.applyDefaultShadow(this);
    }
}
