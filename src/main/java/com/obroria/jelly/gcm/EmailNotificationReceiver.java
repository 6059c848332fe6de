/*
 * Turns a new-email push, type 3, into a notification without the default sound. A tap opens the
 * main activity receiver with go_to_email set. The sender's full name prefixes the content text.
 */
package com.obroria.jelly.gcm;

import android.content.Context;
import android.content.Intent;

import com.obroria.jelly.R;
import com.obroria.jelly.notification.NotificationHelper;

import org.json.JSONObject;

public class EmailNotificationReceiver implements GcmReceiver {
    @Override
    public void onReceive(Context context, JSONObject intent) {
        try {
            // The value is unused, but getString throws when the key is missing, so such a payload
            // lands in the catch and shows nothing; the same holds for fullName.
            intent.getString("profileId");
            String fullName = intent.getString("fullName");

            NotificationHelper notificationHelper = new NotificationHelper(context, null);

            NotificationHelper.Options options = new NotificationHelper.Options();
            options.useDefaultSound = false;

            Intent broadcast = new Intent(context, OpenMainJellyActivityBroadcastReceiver.class);
            broadcast.putExtra("go_to_email", true);

            // The id is always 1, so every email notification is posted under the same id.
            notificationHelper.showNotification(1,
                    context.getString(R.string.new_email_title_notification),
                    fullName + " " + context.getString(R.string.new_email_content_notification),
                    context.getString(R.string.new_email_content_notification),
                    broadcast, options);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getType() {
        return "3";
    }
}
