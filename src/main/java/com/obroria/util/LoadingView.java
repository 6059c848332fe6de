/*
 * A ProgressBar that switches to indeterminate mode in both constructors, so it shows a spinner
 * whether built in code or inflated from XML.
 */
package com.obroria.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LoadingView extends ProgressBar {

	public LoadingView(Context context) {
		super(context);
		setBackgroundAnimation();
	}
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundAnimation();
	}
	private void setBackgroundAnimation() {
		this.setIndeterminate(true);
	}
}
