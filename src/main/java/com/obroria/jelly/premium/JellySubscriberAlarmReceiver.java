/*
 * Handles an alarm broadcast: when the carrier helper's verifyCarrier check passes, it stores
 * empty carrier data, posts a notification that opens the main activity, and records an analytics
 * event with the current time. The notification's title and message come from the alarm intent's
 * extras.
 */
package com.obroria.jelly.premium;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.gcm.OpenMainJellyActivityBroadcastReceiver;
import com.obroria.jelly.notification.NotificationHelper;
import com.obroria.jelly.store.paymentmethod.telcel.TelcelSubsDialogHelper;

public class JellySubscriberAlarmReceiver extends BroadcastReceiver {
    public static final String PROMO_JELLY_PLAYER = "promo_jelly_player";

    @Override
    public void onReceive(Context context, Intent intent) {
        Jelly.v("received jelly susbriber alarm " + intent.getExtras());

        try {
            // Any exception in the check, the data write, the notification or the tracking call is
            // caught. If the check itself throws, nothing is posted.
            if (TelcelSubsDialogHelper.verifyCarrier(context)) {
                // Writes empty strings and false as the carrier data before the notification goes
                // out.
                TelcelSubsDialogHelper.setCarrierData("", "", context, false);
                Jelly.v("Not subscribed, posting a notification to jelly normal.");
                postNotification(context, intent);
                // The event value is the wall-clock time in milliseconds when the alarm was
                // handled.
                Jelly.analyticsTracker().trackEvent("carrier", "carrier_2_normal_version", "time", System.currentTimeMillis(), null);
            }
        } catch (Exception e) {

        }
    }

    private void postNotification(Context context, Intent intent) {
        try {
            NotificationHelper notificationHelper = new NotificationHelper(context, null);
            NotificationHelper.Options options = new NotificationHelper.Options();
            options.useDefaultSound = false;
            Intent openIntent = null;

            getURL(intent);
            // The tap opens the main activity whatever flags the intent carries.
            openIntent = new Intent(context, OpenMainJellyActivityBroadcastReceiver.class);

            notificationHelper.showNotification(1, intent.getExtras().getString("title"), intent.getExtras().getString("message"), "", openIntent, options);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flag order as the premium alarm receiver: social offer first, then the carrier flag,
     * otherwise null.
     */
    private String getURL(Intent intent) {
        if (intent.getExtras().getBoolean("offer_jelly_social", false)) {
            return "https://play.google.com/store/apps/details?id=com.obroria.jelly&referrer=utm_source%3Djelly_plus%26utm_medium%3Dalarm_notification%26utm_term%3Dpremium_negative%26utm_campaign%3Djellyplus";
        } else if (intent.getExtras().getBoolean("is_telcel", false)) {
            return "http://wap.carrier-promo.example/t/l.pl/11679";
        } else {
            return null;
        }
    }

}
