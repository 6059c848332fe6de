/*
 * Base panel fragment whose view slides in and out through three subclass hooks. Each hook starts
 * an animation and returns its length in milliseconds. Once the view exists, it hooks an optional
 * knob to the panel container and lets an optional dismiss view hide the panel. It then posts a
 * two-phase show: first the bounce, then the settle. When a hook's delay runs out, the switcher of
 * a PanelSwitchingActivity host is told that the panel has shown or hidden. A hide blocks every
 * later show.
 */
package com.obroria.jelly.panel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;

public abstract class PanelFragment extends Fragment {
    protected static final float BASE_RADIUS = 20f;
    protected static final float SCALE_FACTOR = 4f;
    protected static final float DARK_FACTOR = 0.5f;

    protected PanelKnob knob;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The knob is optional, so layouts without R.id.panel_knob get no drag handling.
        knob = (PanelKnob) v.findViewById(R.id.panel_knob);
        if (knob != null) {
            knob.setMovingView(v.findViewById(R.id.panel_container));
            knob.setPanelFragment(this);
        }

        final View dismissView = v.findViewById(R.id.panel_dismiss_view);
        if (dismissView != null) {
            dismissView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hide();
                    // The listener removes itself after the first touch, so later touches don't
                    // call hide again. Returning false leaves the event unconsumed.
                    dismissView.setOnTouchListener(null);
                    return false;
                }
            });
        }

        // Posting defers the first show to a later handler pass instead of running it inside this
        // callback.
        Jelly.handler.post(showWithBounceRunnable);
    }

    /**
     * Set by hide and never cleared, so this instance ignores every later show call, including
     * runnables already posted.
     */
    private boolean willHide;

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            show(false);
        }
    };

    private Runnable showWithBounceRunnable = new Runnable() {
        @Override
        public void run() {
            show(true);
        }
    };

    /**
     * Only a PanelSwitchingActivity host is notified. Under any other activity, hiding has no
     * follow-up.
     */
    private Runnable didHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() instanceof PanelSwitchingActivity) {
                ((PanelSwitchingActivity) getActivity()).getPanelFragmentSwitcher().panelFragmentDidHide(PanelFragment.this);
            }
        }
    };

    private Runnable didShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() instanceof PanelSwitchingActivity) {
                ((PanelSwitchingActivity) getActivity()).getPanelFragmentSwitcher().panelFragmentDidShow(PanelFragment.this);
            }
        }
    };

    /**
     * Each hook's return value is used as the delay before the next step, so 0 moves on at once.
     */
    protected abstract int doHide();

    protected abstract int doShow();

    protected abstract int doShowBounce();

    public void hide() {
        willHide = true;
        int delay = doHide();
        Jelly.handler.postDelayed(didHideRunnable, delay);
    }

    /**
     * With bounce, doShowBounce runs and, after its delay, show(false) runs doShow and then
     * reports didShow. With no view yet, both hooks are skipped and each delay is 0.
     */
    public void show(boolean withBounce) {
        if (!willHide) {
            if (withBounce) {
                int delay = 0;
                if (getView() != null) {
                    delay = doShowBounce();
                }
                Jelly.handler.postDelayed(showRunnable, delay);
            } else {
                int delay = 0;
                if (getView() != null) {
                    delay = doShow();
                }
                Jelly.handler.postDelayed(didShowRunnable, delay);
            }
        }
    }
}
