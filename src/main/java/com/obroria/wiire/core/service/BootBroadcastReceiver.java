package com.obroria.wiire.core.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A common broadcast receiver to be used to start the WiireService on boot.
 */
public abstract class BootBroadcastReceiver extends BroadcastReceiver {

    /**
     * Starts the WiireService.
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any received intent starts the service, and its action is not checked. Subclasses supply
        // the concrete service class.
        Intent serviceIntent = new Intent(context, getServiceClass());
        context.startService(serviceIntent);
    }

    /**
     * @return The WiireService subclass.
     */
    protected abstract Class<? extends WiireService> getServiceClass();
}
