/*
 * Moves a dragged view along one axis after release. While dragging, setTranslationX/Y record up
 * to four recent speeds in px/ms. On release, their average picks the first of three fitting
 * moves: to the bounce point, back to offset, or out. A move fits if a constant-deceleration
 * animation reaches it within that target's time cap. If none fits, the view decelerates to a
 * natural stop, clamped between the bounce point and the out target. When the animation time has
 * passed, handleAnimationEnd either hides the panel fragment or snaps the view to whichever of
 * offset and out target is nearer.
 */
package com.obroria.jelly.panel;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

import java.util.ArrayList;

/**
 * Handles the bounce/natural animation when a view is draged and released.
 */
public class PanelKinematicsAnimator {
    /**
     * Deceleration in dp per ms squared; setMovingView multiplies it by screen density to get px
     * per ms squared.
     */
    private static final float NATURAL_ACCELERATION = 0.05f;
    /**
     * Logistic curve centred on 0.5 with steepness 12. The ends are forced to exactly 0 and 1,
     * because the raw formula gives about 0.0025 and 0.9975 there.
     */
    private static final TimeInterpolator S_INTERPOLATOR = new TimeInterpolator() {
        @Override
        public float getInterpolation(float input) {
            if (input == 0f || input == 1f) {
                return input;
            }

            return (float) (1 / (1d + Math.exp(-(input - 0.5d) * 12d)));
        }
    };

    /**
     * 1-(x-1)^2 starts with slope 2 and flattens to 0, which is constant deceleration; for
     * example, x=0.5 gives 0.75.
     */
    private static final TimeInterpolator PARABOLE_INTERPOLATOR = new TimeInterpolator() {
        @Override
        public float getInterpolation(float input) {
            input -= 1f;
            return (- input * input) + 1f;
        }
    };

    private float bounce;
    private float naturalAcceleration;
    private int offset;
    /**
     * +1 or -1, set by PanelKnob.setSide. It is the sign of the direction from offset toward the
     * bounce point.
     */
    private int bounceDir;
    private View movingView;
    private boolean isHorizontal;

    private long lastTouchT;
    private ArrayList<Float> speeds = new ArrayList<>();

    private enum State {
        Idle,
        MovingOut,
        MovingToTarget
    }

    private State state = State.Idle;

    private OutTargetProvider outTargetProvider;
    private PanelFragment panelFragment;

    public void setMovingView(View movingView) {
        this.movingView = movingView;
        bounce = movingView.getResources().getDimensionPixelSize(R.dimen.panel_overlay_bounce);
        naturalAcceleration = NATURAL_ACCELERATION * movingView.getResources().getDisplayMetrics().density;
    }

    public void setPanelFragment(PanelFragment panelFragment) {
        this.panelFragment = panelFragment;
    }

    public void setTranslationX(float translation) {
        isHorizontal = true;
        setTranslation(translation, movingView.getTranslationX());
        movingView.setTranslationX(translation);
    }

    public void setTranslationY(float translation) {
        isHorizontal = false;
        setTranslation(translation, movingView.getTranslationY());
        movingView.setTranslationY(translation);
    }

    public void setBounceDir(int bounceDir) {
        this.bounceDir = bounceDir;
    }

    public void setOutTargetProvider(OutTargetProvider outTargetProvider) {
        this.outTargetProvider = outTargetProvider;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void dragStarted() {
        speeds.clear();
        lastTouchT = System.currentTimeMillis();
        // Drops a pending end handler from the last release, so it can't snap or hide the view
        // during this drag.
        Jelly.handler.removeCallbacks(handleAnimationEnd);
    }

    public void dragEnded() {
        float avgSpeed = getAverageSpeed();

        state = State.Idle;
        // The order sets priority: bounce, then rest at offset, then out. The first one whose
        // timing fits wins.
        if (!tryToBounce(avgSpeed) && !tryToMoveToPlace(avgSpeed) && !tryToMoveOut(avgSpeed)) {
            moveToNaturalPoint(avgSpeed);
        }
    }

    private void setTranslation(float translation, float oldValue) {
        // When four samples are present the oldest is dropped before adding, so at most four are
        // averaged.
        if (speeds.size() > 3) {
            speeds.remove(0);
        }
        // The elapsed time is floored at 1 ms to avoid dividing by zero. For example, 30 px over
        // 10 ms gives 3 px/ms.
        float speed = (translation - oldValue) / Math.max(1, System.currentTimeMillis() - lastTouchT);
        lastTouchT = System.currentTimeMillis();
        speeds.add(speed);
    }

    private boolean tryToBounce(float speed) {
        float target = offset + bounceDir * bounce;

        return tryToMoveToTarget(target, speed, 250);
    }

    private boolean tryToMoveToPlace(float speed) {
        float target = offset;

        return tryToMoveToTarget(target, speed, 300);
    }

    private boolean tryToMoveOut(float speed) {
        float target = outTargetProvider.getOutTarget();

        boolean rc = tryToMoveToTarget(target, speed, 600);
        if (rc) {
            state = State.MovingOut;
        }
        return rc;
    }

    private boolean tryToMoveToTarget(float target, float speed, int maxDuration) {
        float position = isHorizontal ? movingView.getTranslationX() : movingView.getTranslationY();
        // When speed decelerates evenly to zero, distance = speed*time/2, so time =
        // 2*distance/speed. For example, 100 px at 2 px/ms gives 100 ms. A negative duration
        // (moving away) is rejected, and so is zero speed, whose infinite quotient casts to the
        // long extremes.
        long duration = (long) (2 * (target - position) / speed);
        if (duration >= 0 && duration < maxDuration) {
            ViewPropertyAnimator animator = movingView.animate().setInterpolator(PARABOLE_INTERPOLATOR).setDuration(duration);
            state = State.MovingToTarget;

            if (isHorizontal) {
                animator.translationX(target);
            } else {
                animator.translationY(target);
            }
            Jelly.handler.postDelayed(handleAnimationEnd, duration);
            return true;
        }
        return false;
    }

    private void moveToNaturalPoint(float speed) {
        // Decelerate at a constant rate to find where the view would stop, clamped to the bounce and out limits.
        float acceleration = naturalAcceleration;
        // v^2/(2a): at 2 px/ms with density 2 (a = 0.1), the view coasts 20 px.
        float distance = (speed * speed) / (2 * acceleration);
        if (speed < 0.0f) {
            distance = -distance;
        }

        float position = isHorizontal ? movingView.getTranslationX() : movingView.getTranslationY();
        // The bounce point bounds one side and the out target the other. For bounceDir 1, min is
        // the out target and max is offset plus bounce.
        float min = bounceDir < 0 ? bounceDir * bounce + offset : outTargetProvider.getOutTarget();
        float max = bounceDir > 0 ? bounceDir * bounce + offset : outTargetProvider.getOutTarget();

        float target = position + distance;
        target = Math.max(min, target);
        target = Math.min(max, target);
        // Uses the unclamped distance, so clamping shortens the path but not the time. The example
        // above gives 2*20/2 = 20 ms.
        long duration = (long) (2 * distance / speed);
        ViewPropertyAnimator animator = movingView.animate().setInterpolator(PARABOLE_INTERPOLATOR).setDuration(duration);
        state = State.MovingToTarget;
        if (isHorizontal) {
            animator.translationX(target);
        } else {
            animator.translationY(target);
        }
        Jelly.handler.postDelayed(handleAnimationEnd, duration);
    }

    private Runnable handleAnimationEnd = new Runnable() {
        @Override
        public void run() {
            handleAnimationEnd();
        }
    };

    private void handleAnimationEnd() {
        if (state == State.MovingOut) {
            state = State.Idle;
            panelFragment.hide();
        } else {
            // Truncated to int, so sub-pixel distances from offset count as 0 and the view is left idle.
            int position = (int) (isHorizontal ? movingView.getTranslationX() : movingView.getTranslationY());
            int absPosition = Math.abs(position - offset);
            if (absPosition == 0) {
                state = State.Idle;
            } else {
                // Nearness to rest is measured from offset.
                boolean inPlace = absPosition < Math.abs(position - outTargetProvider.getOutTarget());
                // For example, with offset 0, out target -400 and position -150: 150 < 250, so the
                // view returns to offset.
                float target = inPlace ? offset : outTargetProvider.getOutTarget();
                ViewPropertyAnimator animator = movingView.animate().setInterpolator(S_INTERPOLATOR).setDuration(250);

                state = inPlace ? State.Idle : State.MovingOut;
                if (isHorizontal) {
                    animator.translationX(target);
                } else {
                    animator.translationY(target);
                }
                if (state == State.MovingOut) {
                    // Only an outward snap reschedules, so the next run hides the fragment. A snap
                    // to offset ends Idle with no callback.
                    Jelly.handler.postDelayed(handleAnimationEnd, 250);
                }
            }
        }
    }

    /**
     * Returns 0 when no move was recorded, such as for a tap. Then every fitting move fails unless
     * the view is already at its target, and the natural stop stays in place.
     */
    private float getAverageSpeed() {
        float speed = 0;
        for (Float f : speeds) {
            speed += f;
        }
        if (speeds.size() > 0) {
            speed /= speeds.size();
        }
        return speed;
    }

    /**
     * Supplies the translation at which the moving view counts as fully out.
     */
    public interface OutTargetProvider {
        int getOutTarget();
    }
}
