package com.obroria.jelly.util.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shrinks a view's height from its current height to 0, then hides it (GONE). Start it with
 * view.startAnimation; getDuration tells when it ends.
 */
public class CollapseAnimation extends Animation {

    private static final int DURATION = 300;

    private final View view;
    private final int initialHeight;

    public CollapseAnimation(View view) {
        this.view = view;
        this.initialHeight = view.getMeasuredHeight();
        setDuration(DURATION);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime >= 1f) {
            view.setVisibility(View.GONE);
        } else {
            view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
