/*
 * Base activity that sets up the shared Hurly state when created and keeps a started/stopped flag,
 * reporting each start and stop to the optional activity state tracker.
 */
package com.obroria.hurly.core;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
    private boolean isRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Hurly.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stays true from onStart until onStop, so isRunning reports whether the activity is
        // currently started.
        isRunning = true;
        if(Hurly.activityStateTracker != null) Hurly.activityStateTracker.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunning = false;
        if(Hurly.activityStateTracker != null) Hurly.activityStateTracker.onStop(this);
    }

    public boolean isRunning() {
        return isRunning;
    }
}
