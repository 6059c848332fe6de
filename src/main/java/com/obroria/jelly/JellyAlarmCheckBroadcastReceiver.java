/*
 * Alarm-check receiver that returns JellyWiireService as its service class. On each running-state
 * report it builds a Session on the given context, with no cleaner, and calls isOpen.
 */
package com.obroria.jelly;

import android.content.Context;

import com.obroria.jelly.session.Session;
import com.obroria.wiire.core.alarmcheck.AlarmCheckBroadcastReceiver;
import com.obroria.wiire.core.service.WiireService;

public class JellyAlarmCheckBroadcastReceiver extends AlarmCheckBroadcastReceiver {

    @Override
    protected void trackServiceRunningState(Context context, boolean running) {
        Session session = new Session(context, null);

        session.isOpen();
    }

    @Override
    protected Class<? extends WiireService> getServiceClass() {
        return JellyWiireService.class;
    }
}
