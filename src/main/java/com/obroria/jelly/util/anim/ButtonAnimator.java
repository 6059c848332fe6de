package com.obroria.jelly.util.anim;

import android.view.MotionEvent;
import android.view.View;

import com.obroria.jelly.util.touch.ClickDetector;

/**
 * Scales a view down while it is touched and hands the touches to a ClickDetector. Unlike
 * ButtonAnimatorUtil.scaleOnTouchDownAndBack, a short tap still plays the whole scale-down before
 * the view scales back.
 */
public class ButtonAnimator {

    private final View view;
    private final ClickDetector clickDetector;
    private long touchDownTime;

    public ButtonAnimator(View view, ClickDetector clickDetector) {
        this.view = view;
        this.clickDetector = clickDetector;
    }

    public void scaleOnTouchDownAndBackEnsuringFullAnimation(final float scale, final int duration) {
        final Runnable scaleBack = new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(duration);
            }
        };

        clickDetector.setClickCanceledListener(new ClickDetector.ClickCanceledListener() {
            @Override
            public void onClickCanceled() {
                scaleBackAfterScaleDown(scaleBack, duration);
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!v.isClickable()) {
                    return false;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    view.removeCallbacks(scaleBack);
                    touchDownTime = System.currentTimeMillis();
                    view.animate().scaleX(scale).scaleY(scale).setDuration(duration);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    scaleBackAfterScaleDown(scaleBack, duration);
                }
                clickDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Scales back once the scale-down that started at touch-down has run its full duration.
     */
    private void scaleBackAfterScaleDown(Runnable scaleBack, int duration) {
        long elapsed = System.currentTimeMillis() - touchDownTime;
        view.removeCallbacks(scaleBack);
        view.postDelayed(scaleBack, Math.max(0, duration - elapsed));
    }
}
