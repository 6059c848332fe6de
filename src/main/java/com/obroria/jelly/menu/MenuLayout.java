/*
 * Relative layout that reports to the panel knob a movable width of 70% of its real width and its
 * full height.
 */
package com.obroria.jelly.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obroria.jelly.panel.PanelKnob;

public class MenuLayout extends RelativeLayout implements PanelKnob.CustomKnobMovableView {

	public MenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getCustomWidth() {
		// The cast truncates, so a layout 999 px wide reports 699.
		return (int) (getWidth()*.7F);
	}

	@Override
	public int getCustomHeight() {
		return getHeight();
	}

}
