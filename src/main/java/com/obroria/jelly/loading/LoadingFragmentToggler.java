/*
 * Shows and hides a loading dialog on a host activity, replacing rather than stacking dialogs.
 * Showing first hides whatever is up. Hiding dismisses both the tracked fragment and any fragment
 * still under the "loading" tag. Both do nothing while the host reports it is not running.
 */
package com.obroria.jelly.loading;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class LoadingFragmentToggler {
    private LoadingTogglerActivity activity;
    /**
     * The dialog this toggler last showed; null once it has been hidden.
     */
    private LoadingFragment currentLoadingFragment;

    public LoadingFragmentToggler(LoadingTogglerActivity activity) {
        this.activity = activity;
    }

    public void loadingFragmentShow(String Message){
        if(activity != null && activity.isRunning()) {
            // Hides first so that a new message replaces the old dialog instead of stacking a
            // second one.
            loadingFragmentHide();
            currentLoadingFragment = new LoadingFragment();
            Bundle arguments = new Bundle();
            arguments.putString("loading_text", Message);
            currentLoadingFragment.setArguments(arguments);
            currentLoadingFragment.setCancelable(false);
            try {
                currentLoadingFragment.show(activity.getSupportFragmentManager(), "loading");
            } catch (Exception ignored) {
                // Nothing to do, we'll lose a loading fragment to show
            }
        }
    }

    public void loadingFragmentShow(int textResource){
        // Resolves the string resource through the host activity, then shows it like a plain
        // message.
        loadingFragmentShow(activity.getActivity().getString(textResource));
    }

    public void loadingFragmentHide(){
        if(activity.isRunning()) {
            if (currentLoadingFragment != null) {
                try {
                    currentLoadingFragment.dismiss();
                } catch (Exception ex) {
                    // Nothing to do, just catching to avoid the crash
                }
                // Cleared even when dismiss throws, so a later hide does not retry the same
                // fragment.
                currentLoadingFragment = null;
            }

            // Also dismiss any loading dialog still registered under the tag
            DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("loading");
            if(fragment != null)
                fragment.dismiss();
        }
    }
}
