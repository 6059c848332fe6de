/*
 * A ViewPager that also feeds its touch events to an optional GestureDetector, built anew on each
 * setOnGestureListener call, without changing how paging works.
 */
package com.obroria.jelly.util.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureViewPager extends ViewPager {

    private GestureDetector gestureDetector;

    public GestureViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGestureListener(GestureDetector.OnGestureListener gestureListener) {
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The pager handles the event first and its result is returned, so the detector only
        // observes and cannot consume touches.
        boolean handled = super.onTouchEvent(ev);
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(ev);
        return handled;
    }

}
