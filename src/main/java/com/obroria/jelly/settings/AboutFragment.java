/*
 * Inflates the about layout and, when the host provides an action bar controller, shows the full
 * bar with a back button. It then fills the version line from the package's versionName.
 */
package com.obroria.jelly.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroria.jelly.R;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.topbar.ActionBarControllerProvider;

/**
 * The About screen of the settings: the app's name and version.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hosts without a controller still get the version text; only the bar setup is skipped.
        if (getActivity() instanceof ActionBarControllerProvider) {
            ((ActionBarControllerProvider) getActivity()).getActionBarController().setState(ActionBarController.State.Full);
            ((ActionBarControllerProvider) getActivity()).getActionBarController().showBackButton(true);
        }
        String version;
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falling back to "" keeps version assigned, so the formatted text below is still set.
            version = "";
        }
        ((TextView) view.findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
    }
}
