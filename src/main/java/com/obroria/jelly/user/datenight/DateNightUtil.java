/*
 * Decides whether today falls in the date-night window and, at most once every three days, records
 * the time and hands a preference query to the activity. tryShowDateNightPreferenceQuery is the
 * entry point; it checks isValidDateNight and a timestamp kept in the "date_night" preferences
 * before showing.
 */
package com.obroria.jelly.user.datenight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obroria.jelly.panel.PanelSwitchingActivity;

import java.util.Calendar;
import java.util.Date;

public class DateNightUtil {

    public static boolean isValidDateNight() {
        Calendar calendarInstance = Calendar.getInstance();
        calendarInstance.setTime(new Date());

        // Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, so the >= 5 test accepts
        // Thursday, Friday and Saturday.
        int dayOfWeek = calendarInstance.get(Calendar.DAY_OF_WEEK);
        return dayOfWeek >= 5;
    }

    public static void tryShowDateNightPreferenceQuery(Activity activity) {
        if (activity == null || !isValidDateNight()) {
            return;
        }
        SharedPreferences preferences = activity.getSharedPreferences("date_night", Context.MODE_PRIVATE);
        long lastPreferenceTime = preferences.getLong("last_preference_time", 0);
        if (System.currentTimeMillis() - lastPreferenceTime > 1000 * 60 * 60 * 24 * 3) { //3 days
            //Preference never asked, or asked more than 3 days ago
            preferences.edit().putLong("last_preference_time", System.currentTimeMillis()).apply();
            // The timestamp is saved before showing, so repeated calls within the three days
            // return early.
            showDateNightPreferenceQuery(activity);
        }
    }

    private static void showDateNightPreferenceQuery(Activity activity) {
        if (activity instanceof PanelSwitchingActivity) {
        }
    }
}
