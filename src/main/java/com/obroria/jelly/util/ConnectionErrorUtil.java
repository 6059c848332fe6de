/*
 * Builds a ConnectionErrorFragment that carries a retry action, optionally shows it through a
 * ContentFragmentSwitcher, and reports connection failures by toast, crash report and analytics
 * event.
 */
package com.obroria.jelly.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.content.ContentFragmentSwitcher;
import com.obroria.jelly.util.fragments.ConnectionErrorFragment;

public class ConnectionErrorUtil {

    public static Fragment showFragment(ContentFragmentSwitcher contentFragmentSwitcher, ConnectionErrorFragment.RetryAction retryAction) {
        Fragment fragment = getFragment(retryAction);
        contentFragmentSwitcher.contentFragmentSwitcherShowFragment(fragment, false, "");
        return fragment;
    }

    public static Fragment getFragment(ConnectionErrorFragment.RetryAction retryAction) {
        ConnectionErrorFragment fragment = new ConnectionErrorFragment();
        Bundle bundle = new Bundle();
        // The retry action travels in the fragment's arguments under "retry_action", so it must be
        // Serializable and the key must match what the fragment reads.
        bundle.putSerializable("retry_action", retryAction);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static void showToast(Context context, String errorCode) {
        // A null context skips only the toast; a null errorCode skips only the reporting, so each
        // part runs independently.
        if (context != null)
            Toast.makeText(context, R.string.exception_connection_error, Toast.LENGTH_SHORT).show();
        if (errorCode != null) {
            FirebaseCrash.report(new Exception(errorCode));
            Jelly.analyticsTracker().trackEvent("connection", "connection_error", errorCode, 0L, null);
        }

    }
}
