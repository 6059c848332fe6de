/*
 * Runs scale animations on views and links a press-scale effect to touch events, using
 * Jelly.handler to delay later steps. scale2Stages disables clicking, starts the first scale,
 * posts the second scale after the first stage's duration, and can post re-enabling clicks after
 * the second. It returns the total duration so callers can schedule follow-up work.
 * scaleOnTouchDownAndBack reads the same clickable flag, so its listener ignores touches while a
 * two-stage animation runs.
 */
package com.obroria.jelly.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.util.touch.ClickDetector;

public class ButtonAnimatorUtil {

    public static int scaleUpAndDisappearDown(final View view) {
        return scale2Stages(view, 1.3f, 0f, 200, 300, true);
    }

    public static int scaleDownAndAppearUp(final View view) {
        return scale2Stages(view, 0f, 1f, 200, 300, true);
    }

    public static int scaleUpAndBack(final View view) {
        return scaleAndBack(view, 1.3f);
    }

    public static int scaleAndBack(final View view, float scale) {
        return scale2Stages(view, scale, 1f, 150, 150, true);
    }

    public static int scale2Stages(final View view, float scale1, final float scale2, final int duration_stage1, final int duration_stage2, final boolean resetClickableAfter) {
        // Blocks repeat taps until the animation ends, and makes the scaleOnTouchDownAndBack
        // listener skip events.
        view.setClickable(false);

        ViewPropertyAnimator animator = view.animate().scaleX(scale1).scaleY(scale1);
        animator.setDuration(duration_stage1);

        Jelly.handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        view.animate().scaleX(scale2).scaleY(scale2).setDuration(duration_stage2);
                        if (resetClickableAfter) {
                            Jelly.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    view.setClickable(true);
                                }
                            }, duration_stage2);
                        }
                    }
                },
                duration_stage1);

        // E.g. scaleUpAndBack gives 150 + 150 = 300 ms.
        return duration_stage1 + duration_stage2;
    }

    public static void scaleOnTouchDownAndBack(final View view, final float scale, final ClickDetector clickDetector) {

        // Restores full size when the detector reports a cancelled click, e.g. a finger dragged
        // away.
        clickDetector.setClickCanceledListener(new ClickDetector.ClickCanceledListener() {
            @Override
            public void onClickCanceled() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(150);
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.isClickable()) {

                    // Scales down on press and back to 1 on release or cancel; the detector still
                    // receives each event to decide whether a click happened.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                        view.animate().scaleX(scale).scaleY(scale).setDuration(150);
                    else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_UP)
                        view.animate().scaleX(1f).scaleY(1f).setDuration(150);

                    clickDetector.onTouchEvent(event);

                    // Consuming the event stops the view's own touch handling, so clicks come only
                    // through clickDetector.
                    return true;
                }
                return false;
            }
        });
    }

    public static void scaleTo(View view, float scale) {
        view.animate().scaleX(scale).scaleY(scale).setDuration(150);
    }

}
