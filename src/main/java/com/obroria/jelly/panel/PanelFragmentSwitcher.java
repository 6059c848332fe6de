/*
 * Swaps the one PanelFragment held in R.id.panel_container so that the old panel animates out
 * before the new one appears. Switching to a different class stores the new fragment as pending
 * and hides the current one. When that fragment reports it has hidden, panelFragmentDidHide puts
 * in the pending fragment or empties the container, then tells the activity. Every action first
 * checks activity.isRunning().
 */
package com.obroria.jelly.panel;

import android.support.v4.app.FragmentTransaction;

import com.obroria.jelly.R;

public class PanelFragmentSwitcher {
    private PanelSwitchingActivity activity;
    /**
     * Held between switchPanelToFragment and panelFragmentDidHide while the current panel is still
     * animating out.
     */
    private PanelFragment pendingFragment;

    public PanelFragmentSwitcher(PanelSwitchingActivity activity) {
        this.activity = activity;
    }

    /**
     * Returning true only means a hide started. The removal finishes later, in
     * panelFragmentDidHide.
     */
    public boolean hideCurrentPanelFragment() {
        if (activity.isRunning()) {
            PanelFragment fragment = (PanelFragment) activity.getSupportFragmentManager().findFragmentById(R.id.panel_container);
            if (fragment != null) {
                fragment.hide();
                return true;
            }
        }
        return false;
    }

    public PanelFragment getCurrentPanel() {
        return (PanelFragment) activity.getSupportFragmentManager().findFragmentById(R.id.panel_container);
    }

    public void switchPanelToFragment(PanelFragment fragment) {
        if (activity.isRunning()) {
            PanelFragment current = getCurrentPanel();
            // With an empty container, the new fragment is added at once with commitNow. There is
            // no hide step.
            if (current == null && activity.getActivity() != null && !activity.getActivity().isFinishing()) {
                try {
                    activity.getSupportFragmentManager().beginTransaction().add(R.id.panel_container, fragment).commitNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Panels are compared by class, so switching to another instance of the same class
                // keeps the current panel and only bounces it back in. A null fragment does the
                // same.
                if ((fragment != null && current != null && fragment.getClass() != current.getClass())) {
                    pendingFragment = fragment;
                    current.hide();
                } else if (current != null) {
                    current.show(true);
                }
            }
        }
    }

    public void panelFragmentDidHide(PanelFragment fragment) {
        if (activity != null && activity.isRunning() && activity.getActivity() != null && !activity.getActivity().isFinishing()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            if (pendingFragment != null) {
                transaction.replace(R.id.panel_container, pendingFragment);
                // Cleared so that a later plain hide removes the panel instead of reusing this
                // fragment.
                pendingFragment = null;
            } else {
                transaction.remove(activity.getSupportFragmentManager().findFragmentById(R.id.panel_container));
            }
            try {
                transaction.commitNow();
            } catch (Exception e) {

            }
            // Runs even if the commit above threw, since that exception is caught and ignored.
            activity.didHidePanel(fragment);
        }
    }

    public void panelFragmentDidShow(PanelFragment fragment) {
        // Do nothing by default.
    }
}
