/*
 * A touch handle that drags a separate moving view along the axis set by its Side and passes the
 * release motion to PanelKinematicsAnimator. It also acts as that animator's out-target provider.
 * On down it records the touch point and starts a drag. Each move adds the finger's offset from
 * that point to the view's translation. The result is clamped between one full view size toward
 * the side's edge and the bounce distance past offset the other way, then passed to the animator.
 * Up or cancel hands the release to the animator, and cancelCurrentTouch makes the rest of a
 * gesture be ignored.
 */
package com.obroria.jelly.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obroria.jelly.R;

public class PanelKnob extends View implements View.OnTouchListener, PanelKinematicsAnimator.OutTargetProvider {

    public enum Side {
        Left,
        Right,
        Top,
        Bottom
    }

    private float touchX;
    private float touchY;
    
    private Side side;
    private View movingView;
    /**
     * Reset only on ACTION_DOWN, so a cancel lasts until the next gesture begins.
     */
    private boolean currentTouchCanceled;
    private int offset;
    private GestureDetector gestureDetector;
    private PanelKinematicsAnimator animator = new PanelKinematicsAnimator();

    public PanelKnob(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(this);
        // The knob itself reports the out target the animator settles toward.
        animator.setOutTargetProvider(this);
    }

    public void cancelCurrentTouch() {
        this.currentTouchCanceled = true;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        animator.setOffset(offset);
    }

    public void setMovingView(View movingView) {
        this.movingView = movingView;
        animator.setMovingView(movingView);
    }

    public void setPanelFragment(PanelFragment panelFragment) {
        animator.setPanelFragment(panelFragment);
    }

    public void setSide(Side side) {
        this.side = side;
        // Left and Top panels bounce toward positive translation and Right and Bottom toward
        // negative, matching the clamps in onTouch.
        animator.setBounceDir((side == Side.Left || side == Side.Top) ? 1 : -1);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector != null) {
            // The gesture detector sees every event, even in a canceled gesture.
            gestureDetector.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            currentTouchCanceled = false;
        }

        if (!currentTouchCanceled) {
            float x = movingView.getTranslationX();
            float y = movingView.getTranslationY();

            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchX = event.getX();
                touchY = event.getY();
                animator.dragStarted();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                int bounce = getResources().getDimensionPixelSize(R.dimen.panel_overlay_bounce);

                // Measured against the down point, not the previous move, then added to the view's
                // current translation.
                x += event.getX() - touchX;

                y += event.getY() - touchY;

                // For example, Left with width 300, offset 0 and bounce 40 keeps x within [-300,
                // 40].
                if (side == Side.Left) {
                    x = Math.max(-movingView.getWidth() + offset, x);
                    x = Math.min(bounce + offset, x);
                } else if (side == Side.Right) {
                    x = Math.max(-bounce + offset, x);
                    x = Math.min(movingView.getWidth() + offset, x);
                } else if (side == Side.Top) {
                    y = Math.max(-movingView.getHeight() + offset, y);
                    y = Math.min(bounce + offset, y);
                } else {
                    y = Math.max(-bounce + offset, y);
                    y = Math.min(movingView.getHeight() + offset, y);
                }

                // Only one axis is applied, so the other computed coordinate is dropped.
                if (side == Side.Left || side == Side.Right) {
                    animator.setTranslationX(x);
                } else {
                    animator.setTranslationY(y);
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                animator.dragEnded();
            }

            // Consumes events only while not canceled. Otherwise false lets them pass to other
            // handlers.
            return true;
        }

        return false;
    }
    
    @Override
    public int getOutTarget() {
        // Stays 0 until a moving view is set.
        int outTarget = 0;
        if (movingView != null) {
            // A CustomKnobMovableView can report a size other than its laid-out one, which changes
            // how far out the view travels.
            int width = movingView instanceof CustomKnobMovableView ? ((CustomKnobMovableView) movingView).getCustomWidth() : movingView.getWidth();
            int height = movingView instanceof CustomKnobMovableView ? ((CustomKnobMovableView) movingView).getCustomHeight() : movingView.getHeight();

            if (side == Side.Left) {
                outTarget = -width;
            } else if (side == Side.Right) {
                outTarget = width;
            } else if (side == Side.Top) {
                outTarget = -height;
            } else {
                outTarget = height;
            }
        }
        return outTarget;
    }

    public interface CustomKnobMovableView {
        public int getCustomWidth();
        public int getCustomHeight();
    }
}
