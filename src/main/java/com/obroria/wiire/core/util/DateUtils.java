/*
 * Turns millisecond timestamps into chat labels using four shared formatters that are created
 * lazily. unixTimeToChatStyleString picks a month-and-day pattern or a full-date pattern,
 * depending on whether the year matches the current one. unixTimeToChatSmallStyleString picks a
 * weekday name or a day-and-month, depending on how many days ago the time was. Both call
 * setupDateFormats first, so the public formatter fields can be null until one of them has run.
 */
package com.obroria.wiire.core.util;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static SimpleDateFormat chatTimestampFormatterSameYear;
    public static SimpleDateFormat chatTimestampFormatterDifferentYear;

    public static SimpleDateFormat chatTimestampFormatterWeekDay;
    public static SimpleDateFormat chatTimestampFormatterDate;

    public static String unixTimeToChatStyleString(long milliseconds) {
        setupDateFormats();

        Date date = new Date(milliseconds);

        if(isSameYear(date)) {
            return chatTimestampFormatterSameYear.format(date);
        } else {
            return chatTimestampFormatterDifferentYear.format(date);
        }
    }

    public static String unixTimeToChatSmallStyleString(long milliseconds) {
        setupDateFormats();

        Date date = new Date(milliseconds);

        // A time fewer than 7 day-steps back shows only the weekday, such as "Tuesday". An older
        // time shows the day and month, such as "3 March" in an English locale.
        long daysBetween = daysBetween(date);
        if(daysBetween < 7) {
            return chatTimestampFormatterWeekDay.format(date);
        } else {
            return chatTimestampFormatterDate.format(date);
        }
    }

    /**
     * Steps forward one day at a time from the date until it is no longer before now, so any part
     * of a day counts as a whole day. A time 2.5 days ago gives 3, and a time now or in the future
     * gives 0. The loop runs once per day, so its cost grows with the distance.
     */
    public static long daysBetween(Date date){
        Calendar sDate = Calendar.getInstance();
        Calendar eDate = Calendar.getInstance();

        eDate.setTimeInMillis(System.currentTimeMillis());
        sDate.setTime(date);
        long daysBetween = 0;

        while (sDate.before(eDate)) {
            sDate.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    /**
     * Compares calendar years in the default time zone, reusing one Calendar for both readings.
     */
    private static boolean isSameYear(Date date) {
        Calendar messageCalendar = Calendar.getInstance();
        messageCalendar.setTime(date);
        int year = messageCalendar.get(Calendar.YEAR);

        messageCalendar.setTimeInMillis(System.currentTimeMillis());
        return year == messageCalendar.get(Calendar.YEAR);
    }

    public static void setupDateFormats() {
        if(chatTimestampFormatterSameYear == null) {
            // The hh and a fields give a 12-hour clock with the replaced marker strings, printing
            // for example "Mar 05 02:30 p.m." in an English locale.
            chatTimestampFormatterSameYear = new SimpleDateFormat("MMM dd hh:mm a");
            DateFormatSymbols symbols = new DateFormatSymbols();
            symbols.setAmPmStrings(new String[]{"a.m.", "p.m."});
            chatTimestampFormatterSameYear.setDateFormatSymbols(symbols);
        }

        if(chatTimestampFormatterDifferentYear == null) {
            // Used for other years, for example "2019/03/05 02:30 p.m.".
            chatTimestampFormatterDifferentYear = new SimpleDateFormat("yyyy/MM/dd hh:mm a");
            DateFormatSymbols symbols = new DateFormatSymbols();
            symbols.setAmPmStrings(new String[]{"a.m.", "p.m."});
            chatTimestampFormatterDifferentYear.setDateFormatSymbols(symbols);
        }

        if(chatTimestampFormatterWeekDay == null) {
            chatTimestampFormatterWeekDay = new SimpleDateFormat("EEEE");
        }

        if(chatTimestampFormatterDate == null) {
            chatTimestampFormatterDate = new SimpleDateFormat("d MMMM");
        }
    }
}
