/*
 * Methods an activity exposes so shared code can check whether it is running and reach its
 * fragment manager.
 */
package com.obroria.jelly;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public interface BaseJellyActivityInterface {

    public boolean isRunning();

    public Activity getActivity();

    public FragmentManager getSupportFragmentManager();
}
