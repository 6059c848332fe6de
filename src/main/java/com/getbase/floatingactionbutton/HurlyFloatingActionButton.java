package com.getbase.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The new-post menu button: a FloatingActionsMenu that the feed screens expand and collapse.
 */
public class HurlyFloatingActionButton extends FloatingActionsMenu {

    public HurlyFloatingActionButton(Context context) {
        super(context);
    }

    public HurlyFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HurlyFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
