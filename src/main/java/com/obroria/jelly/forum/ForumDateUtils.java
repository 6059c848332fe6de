/*
 * Converts forum dates between the web-service text format and Date, and turns a Date into a
 * relative label for display. Each formatter getter builds a new SimpleDateFormat per call, so
 * callers share no formatter state.
 */
package com.obroria.jelly.forum;

import android.content.Context;

import com.obroria.jelly.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ForumDateUtils {

    /**
     * Buckets the age by truncating division. For example, 7,300 seconds is 121 minutes, which is
     * 2 hours, giving hours_ago with 2, while 90 seconds gives a_minute_ago. Future dates give a
     * negative age and fall into "now". From 24 hours on, the absolute date is shown, with the
     * year only when it differs from the current one.
     */
    public static String makePretty(Context context, Date dateTime) {
        Date nowTime = new Date();
        if (dateTime == null) return "";
        int secondsSince = (int) ((nowTime.getTime() - dateTime.getTime()) / 1000);
        if (secondsSince <= 1) {
            return context.getString(R.string.now);
        } else if (secondsSince < 60) {
            return context.getString(R.string.seconds_ago, secondsSince);
        } else {
            int minutes = secondsSince / 60;
            if (minutes == 1) {
                return context.getString(R.string.a_minute_ago);
            } else if (minutes < 60) {
                return context.getString(R.string.minutes_ago, minutes);
            } else {
                int hours = minutes / 60;
                if (hours == 1) {
                    return context.getString(R.string.an_hour_ago);
                } else if (hours < 24) {
                    return context.getString(R.string.hours_ago, hours);
                } else if (isSameYear(nowTime, dateTime)) {
                    return getPrettyDateFormat().format(dateTime);
                } else {
                    return getPrettyDateFormatYear().format(dateTime);
                }
            }
        }
    }

    public static boolean isSameYear(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(date1);
        calendar2.setTime(date2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }

    /**
     * Unparseable text, including the empty default readJSON passes when creationDate is missing,
     * returns null instead of throwing.
     */
    public static Date dateFromWS(String string) {
        try {
            return getWSDateFormat().parse(string);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Any exception from formatting yields an empty string instead of propagating.
     */
    public static String stringFromWS(Date date) {
        try {
            return getWSDateFormat().format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public static DateFormat getPrettyDateFormat() {
        return new SimpleDateFormat("MMM d, HH:mm", Locale.getDefault());
    }

    public static DateFormat getPrettyDateFormatYear() {
        return new SimpleDateFormat("MMM d, yyyy, HH:mm", Locale.getDefault());
    }

    public static DateFormat getWSDateFormat() {
        // Locale.US keeps parsing and formatting independent of the device language; the ZZ part
        // handles a numeric zone offset such as +0100.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZ", Locale.US);
    }
}
