/*
 * TextView subclass whose two constructors pass straight to TextView, leaving the typeface as XML
 * or the theme set it.
 */
package com.obroria.jelly.util.typeface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewDefaultTypeface extends TextView {

	public TextViewDefaultTypeface(Context context) {
		super(context);
	}

	public TextViewDefaultTypeface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void setDefaultTypeface(Context context,
			JellyTypeface.Style style) {
		setTypeface(JellyTypeface.getAppTypeface(context, style));
	}
}
