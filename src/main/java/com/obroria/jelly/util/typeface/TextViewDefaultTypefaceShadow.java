/*
 * TextView variant that only forwards both constructors; it adds no shadow or typeface of its own.
 */
package com.obroria.jelly.util.typeface;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewDefaultTypefaceShadow extends TextViewDefaultTypeface {

	public TextViewDefaultTypefaceShadow(Context context) {
		super(context);
	}

	public TextViewDefaultTypefaceShadow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
