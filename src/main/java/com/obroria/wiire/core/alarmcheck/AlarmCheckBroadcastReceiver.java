/*
 * On each broadcast, asks ActivityManager for its running services and checks whether the service
 * class named by the subclass is among them. The yes or no answer goes to the subclass's tracking
 * hook. The match compares fully qualified class names exactly, so a running subclass of the named
 * service class counts as not running.
 */
package com.obroria.wiire.core.alarmcheck;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obroria.wiire.core.service.WiireService;

public abstract class AlarmCheckBroadcastReceiver extends BroadcastReceiver {
    protected abstract void trackServiceRunningState(Context context, boolean running);
    protected abstract Class<? extends WiireService> getServiceClass();

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean running = isMyServiceRunning(context);
        trackServiceRunningState(context,running);
    }

    private boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many running-service entries as the system will return.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (getServiceClass().getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
