/*
 * Shows a general push, type 0, as a notification without the default sound. A url sends the tap
 * to the URL receiver, otherwise to the main activity. The text comes from body when a
 * notification key is present, else from text.
 */
package com.obroria.jelly.gcm;

import android.content.Context;
import android.content.Intent;

import com.obroria.jelly.notification.NotificationHelper;

import org.json.JSONObject;

public class GeneralNotificationReceiver implements GcmReceiver {
    @Override
    public void onReceive(Context context, JSONObject intent) {
        try {
            NotificationHelper notificationHelper = new NotificationHelper(context, null);

            NotificationHelper.Options options = new NotificationHelper.Options();
            options.useDefaultSound = false;

            // isNull is true both for a missing key and for JSON null, so either picks the main
            // activity; optString then puts an empty url extra.
            Class<?> receiverClass = intent.isNull("url") ? OpenMainJellyActivityBroadcastReceiver.class : OpenUrlBroadcastReceiver.class;
            Intent broadcast = new Intent(context, receiverClass);
            broadcast.putExtra("url", intent.optString("url"));
            // A payload lacking the chosen text key throws from getString and shows nothing.
            if (intent.isNull("notification")) {
                notificationHelper.showNotification(1,
                        intent.optString("title", "Jelly"),
                        intent.getString("text"),
                        intent.optString("ticker", ""),
                        broadcast, options);
            } else {
                notificationHelper.showNotification(1,
                        intent.optString("title", "Jelly"),
                        intent.getString("body"),
                        intent.optString("ticker", ""),
                        broadcast, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getType() {
        return "0";
    }
}
