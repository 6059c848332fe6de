/*
 * startAlarmIfNeeded only cancels. It looks up the broadcast PendingIntent for the
 * service-run-state check action without creating one, and cancels the alarm tied to it if it
 * exists.
 */
package com.obroria.wiire.core.alarmcheck;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmCheckHelper {
    private static long frequency(){
        // 30 × 60 × 1000 = 1,800,000 milliseconds.
        return 30*60*1000;//every 30 minutes
    }
    public static void startAlarmIfNeeded(Context context){
        //cancel a previously scheduled check alarm, if one exists
        Intent alarmIntent = new Intent("com.obroria.wiire.CHECK_SERVICE_RUN_STATE");
        // FLAG_NO_CREATE returns null rather than creating a PendingIntent, so null means no
        // matching intent exists; the action and request code 0 must match the ones used when
        // scheduling.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_NO_CREATE);
        
        boolean alarmUp = (pendingIntent != null);
        if (alarmUp){
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }
}
