/*
 * Schedules and handles local alarms that post premium reminder notifications. setupPlayerTimers
 * computes an expiry date from a day count and, through createAlarm, registers up to six alarms at
 * fixed offsets before it. Each alarm carries the promo flag, a title, and a message formatted
 * with the days left. When an alarm fires, onReceive posts a notification that opens the main
 * activity with a premium-fragment extra if the alarm is flagged and the user is server-premium.
 * Otherwise it posts a generic notification when the store reports no subscription or has no
 * items. Both notification paths pass notification ID 1.
 */
package com.obroria.jelly.premium;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.R;
import com.obroria.jelly.gcm.OpenMainJellyActivityBroadcastReceiver;
import com.obroria.jelly.gcm.OpenUrlBroadcastReceiver;
import com.obroria.jelly.notification.NotificationHelper;
import com.obroria.jelly.user.User;

import java.util.Calendar;
import java.util.Date;

public class JellyPlusAlarmReceiver extends BroadcastReceiver {
    /**
     * Extra key that marks alarms built by createAlarm. onReceive branches on it first.
     */
    public static final String PROMO_JELLY_PLAYER = "promo_jelly_player";

    @Override
    public void onReceive(Context context, Intent intent) {
        Jelly.v("received jelly plus alarm " + intent.getExtras());

        // A null extras bundle or any other exception is caught here, and the broadcast is then
        // dropped silently.
        try {
            // The promo branch needs the flag and a current user whose server premium flag is set.
            // Without a current user, control falls through to the subscription check.
            if (intent.getExtras().getBoolean(PROMO_JELLY_PLAYER, false)
                    && User.getCurrentUser() != null && User.getCurrentUser().isServerPremium()) {
                Jelly.v("Not subscribed, posting a notification.");
                postPlayerNotification(context, intent);
            }
            else if (!Jelly.storeManager().isSubscribed() || Jelly.storeManager().getStoreItems().size() == 0) {
                Jelly.v("Not subscribed, posting a notification.");
                postNotification(context, intent);
            } else {
                Jelly.v("Already subscribed, ignoring this alarm.");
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

            String url = getURL(intent);
            // With a URL, the tap goes through the URL receiver with the URL in the "url" extra.
            // Without one, it falls back to opening the main activity.
            if (url != null) {
                openIntent = new Intent(context, OpenUrlBroadcastReceiver.class);

                openIntent.putExtra("url", url);
            } else {
                openIntent = new Intent(context, OpenMainJellyActivityBroadcastReceiver.class);
            }

            // Title and message come straight from the alarm's extras and are passed on even when
            // absent.
            notificationHelper.showNotification(1, intent.getExtras().getString("title"), intent.getExtras().getString("message"), "", openIntent, options);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postPlayerNotification(Context context, Intent intent) {
        try{
            NotificationHelper notificationHelper = new NotificationHelper(context, null);
            NotificationHelper.Options options = new NotificationHelper.Options();
            options.useDefaultSound = false;

            Intent openIntent = new Intent(context, OpenMainJellyActivityBroadcastReceiver.class);
            // This extra is the only difference from the fallback open intent in postNotification.
            openIntent.putExtra("go_to_premium_fragment", true);
            notificationHelper.showNotification(1, intent.getExtras().getString("title"), intent.getExtras().getString("message"), "", openIntent, options);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The social-offer flag is checked first, so an intent carrying both flags gets that URL.
     * Neither flag gives null.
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

    //PLAYER ALARMS


    public static void setupPlayerTimers(Activity activity, int days){

        // A null activity or zero days schedules nothing. Negative days also pass every check
        // below without creating an alarm.
        if (activity == null || days==0) return;

        //Game periods in milisecs...
        long period1 = 86400000;
        // Multiples of one day: 2, 3, 7, 15, 30, 90 and 180 days.
        long period2 = period1*2;
        long period3 = period1*3;
        long period4 = period1*7;
        long period5 = period1*15;
        long period6 = period1*30;
        long period7 = period1*90;
        long period8 = period1*180;


        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        Date expiryDate;


        // Periods of 90 days or more match none of the branches below and schedule nothing.
        if(days>=1){

            // Under 29 days, expiry is exactly that many days ahead, with reminders 1, 2 and 3
            // days before it. For 7 days the alarms fall 6, 5 and 4 days from now; for 3 days or
            // fewer, some times are already past.
            if(days<29){
                calendar.add(Calendar.DATE, days);
                expiryDate = calendar.getTime();
                createAlarm(activity,expiryDate.getTime()-period1,String.valueOf(1),1);
                createAlarm(activity,expiryDate.getTime()-period2,String.valueOf(2),2);
                createAlarm(activity,expiryDate.getTime()-period3,String.valueOf(3),3);
            }
            else if(days<31){
                calendar.add(Calendar.MONTH, 1);
                expiryDate = calendar.getTime();
                createAlarm(activity,expiryDate.getTime()-period1,String.valueOf(1),1);
                createAlarm(activity,expiryDate.getTime()-period2,String.valueOf(2),2);
                createAlarm(activity,expiryDate.getTime()-period4,String.valueOf(7),3);
                createAlarm(activity,expiryDate.getTime()-period5,String.valueOf(15),4);
            }
            else if(days<90){
                // Integer division counts whole 30-day blocks, so 75 days gives 2 calendar months,
                // with reminders 1, 2, 7, 15 and 30 days before expiry.
                calendar.add(Calendar.MONTH, (int)Math.floor(days/30));
                expiryDate = calendar.getTime();
                createAlarm(activity,expiryDate.getTime()-period1,String.valueOf(1),1);
                createAlarm(activity,expiryDate.getTime()-period2,String.valueOf(2),2);
                createAlarm(activity,expiryDate.getTime()-period4,String.valueOf(7),3);
                createAlarm(activity,expiryDate.getTime()-period5,String.valueOf(15),4);
                createAlarm(activity,expiryDate.getTime()-period6,String.valueOf(30),5);
                Date now = new Date();
                long diffMS = expiryDate.getTime() - now.getTime();
                // The sixth alarm falls halfway between now and expiry, and its text is built from
                // half of days.
                createAlarm(activity,(expiryDate.getTime()-(diffMS/2)),String.valueOf(Math.floor(days/2)),6);
            }


        }




    }

    public static void createAlarm(Activity activity, Long triggerTime, String text,int alarmId){
        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        // Each alarm is a broadcast back to this receiver with the promo flag set.
        Intent alarmIntent = new Intent(activity, JellyPlusAlarmReceiver.class);
        alarmIntent.putExtra(PROMO_JELLY_PLAYER, true)
                .putExtra("title", activity.getString(R.string.store_premium_alert_title))
                .putExtra("message", activity.getString(R.string.store_premium_alert_description, text));
        // alarmId is the request code, so slots 1 to 6 stay distinct. Reusing a slot yields the
        // same PendingIntent with updated extras, and setting it again replaces that slot's
        // earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity,alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC uses wall-clock time and does not wake the device; a due alarm is delivered once the
        // device is awake.
        alarmManager.set(AlarmManager.RTC, triggerTime, pendingIntent);
    }
}
