/*
 * A clickable RelativeLayout that shrinks to 90% while pressed and treats a hold of 350 ms as a
 * selection toggle, while a shorter tap clicks normally or, when the informer reports edit mode,
 * toggles selection instead. Selection fades a selected_overlay child and notifies the optional
 * listener, and the pending hold task is cancelled on release and on each setSelected call.
 */
package com.obroria.jelly.util.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.RelativeLayout;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

public class SelectableRelativeLayout extends RelativeLayout {

    public interface Listener {
        void didChangeSelection(View selectable);
    }

    public interface EditModeInformer {
        boolean isInEditMode();
    }

    private static final int LONG_PRESS_DURATION = 350;

    private EditModeInformer editModeInformer;
    private Listener listener;
    /**
     * Set when the hold has fired, so the following up or cancel event skips the scale restore,
     * the click and the toggle.
     */
    private boolean didDoLongPress=false;
    private boolean isSelected = false;
    /**
     * Fires after 350 ms of holding: gives haptic feedback, toggles selection with animation and
     * restores the scale itself, since the following up event is then ignored.
     */
    private Runnable selectFromTouchRunnable = new Runnable() {
        @Override
        public void run() {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            didDoLongPress=true;
            setSelected(!isSelected,true);

            animate().scaleX(1).setDuration(300);
            animate().scaleY(1).setDuration(300);
        }
    };

    public SelectableRelativeLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false on the down event means the rest of that gesture is not delivered to
        // this view.
        if (this.isClickable()) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                didDoLongPress=false;

                animate().scaleX(0.9f).setDuration(300);
                animate().scaleY(0.9f).setDuration(300);

                // Removing before posting keeps at most one pending hold, even if down events
                // arrive twice.
                Jelly.handler.removeCallbacks(selectFromTouchRunnable);
                Jelly.handler.postDelayed(selectFromTouchRunnable, LONG_PRESS_DURATION);

            } else if ( (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) && !didDoLongPress) {

                animate().scaleX(1).setDuration(300);
                animate().scaleY(1).setDuration(300);

                Jelly.handler.removeCallbacks(selectFromTouchRunnable);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (editModeInformer != null && editModeInformer.isInEditMode()) {
                        setSelected(!isSelected, true);
                        playSoundEffect(SoundEffectConstants.CLICK);
                    } else {
                        performClick();
                    }
                }
            }
            // Every event of a clickable view is consumed, including moves, which therefore do not
            // cancel a pending hold.
            return true;
        }else{
            return false;
        }
    }

    public void setSelected(boolean selected, boolean animated) {
        Jelly.handler.removeCallbacks(selectFromTouchRunnable);
        // Setting the current value again changes nothing and does not notify the listener.
        if (selected != isSelected) {
            isSelected = selected;

            View selectedView = findViewById(R.id.selected_overlay);
            if (animated) {
                selectedView.animate().alpha((isSelected) ? 1 : 0).setDuration(300);
            } else {
                selectedView.setAlpha((isSelected) ? 1 : 0);
            }

            if (listener != null) {
                listener.didChangeSelection(this);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The one-argument framework setter always applies the overlay alpha instantly.
        setSelected(selected, false);
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setEditModeInformer(EditModeInformer editModeInformer) {
        this.editModeInformer = editModeInformer;
    }

    @Override
    protected void onDetachedFromWindow() {
        listener = null;
        super.onDetachedFromWindow();
    }

}
