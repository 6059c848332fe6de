/*
 * Parses and formats timestamps with one shared, lazily created SimpleDateFormat, computes
 * whole-year ages from a birth date, and maps a date's month and day to one of twelve zodiac
 * slots. Every getAge overload ends in the Date version, so a string that fails to parse yields
 * age 0. getZodiacCode and getZodiacName both use the index from getZodiacIndex, which selects
 * from two parallel arrays that must keep the same order.
 */
package com.obroria.jelly.util;

import android.content.Context;

import com.obroria.jelly.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AgeUtil {

    /**
     * Shared by getDate and getString and created by whichever runs first; its pattern includes
     * time and a numeric zone, e.g. "1990-05-14 00:00:00+0000".
     */
    private static SimpleDateFormat yyyyMMddDateFormat;

    public static Date getDate(String date) {
        if (yyyyMMddDateFormat == null)
            yyyyMMddDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZ");
        try {
            // Input must match the full pattern including the zone offset; on a ParseException the
            // trace is printed and null is returned.
            return yyyyMMddDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getString(Date date) {
        if (yyyyMMddDateFormat == null)
            yyyyMMddDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZ");

        // A null date gives "" instead of throwing.
        if (date != null)
        {
            return yyyyMMddDateFormat.format(date);
        }
        return "";
    }

    public static String getDateString(Date date) {
        // A new formatter on each call, using the default locale and zone, e.g. "May 14 03:05 PM".
        SimpleDateFormat yyyyDateFormat = new SimpleDateFormat("MMM dd hh:mm a");
        if (date != null)
            return yyyyDateFormat.format(date);
        return "";
    }

    public static int getAge(String date) {
        return getAge(AgeUtil.getDate(date));
    }
    public static int getAge(int day, int month, int year) {
        // GregorianCalendar months are zero-based, so callers pass 0 for January.
        GregorianCalendar birthDate = new GregorianCalendar(year, month, day);
        return getAge(birthDate.getTime());
    }

    public static int getAge(Date date) {
        if(date != null) {
            Calendar now = Calendar.getInstance();
            Calendar dob = Calendar.getInstance();
            dob.setTime(date);
            // The year difference is reduced by one when this year's birthday has not arrived yet:
            // born 14 May 1990, checked 10 May 2024, gives 34, then same month and 14 > 10, so 33.
            int age = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

            if (dob.get(Calendar.MONTH) > now.get(Calendar.MONTH)
                    || (dob.get(Calendar.MONTH) == now.get(Calendar.MONTH) && dob.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH)))
                age--;

            return age;
        }
        // A null date, including one that failed to parse, gives 0.
        return 0;
    }

    /**
     * Index order matches getZodiacIndex's return values and zodiacStringIDs; reordering one array
     * without the others pairs codes with the wrong names.
     */
    public static String[] zodiacCodes= new String[]{"zodiacSign.capricorn", "zodiacSign.aquarius", "zodiacSign.pisces",
            "zodiacSign.aries", "zodiacSign.taurus", "zodiacSign.gemini",
            "zodiacSign.cancer", "zodiacSign.leo", "zodiacSign.virgo",
            "zodiacSign.libra", "zodiacSign.scorpio", "zodiacSign.sagittarius"};

    public static int[] zodiacStringIDs = new int[]{R.string.capricorn, R.string.aquarius, R.string.pisces,
            R.string.aries, R.string.taurus, R.string.gemini,
            R.string.cancer, R.string.leo, R.string.virgo,
            R.string.libra, R.string.scorpio, R.string.sagittarius};

    public static String getZodiacCode(Date date) {
        int signIndex = getZodiacIndex(date);
        // A negative index means a null date.
        if (signIndex >= 0)
            return zodiacCodes[signIndex];
        return "";
    }

    public static String getZodiacName(Context context, Date date) {
        int signIndex = getZodiacIndex(date);
        if (signIndex >= 0)
            return context.getString(zodiacStringIDs[signIndex]);
        return "";
    }

    /**
     * Each test relies on the earlier ones having already claimed the early days of its month,
     * e.g. 25 January fails the first test and then matches month == JANUARY, returning 1; 22
     * December matches the first test's day > 21 and returns 0.
     */
    public static int getZodiacIndex(Date date) {
        if (date != null) {
            Calendar dob = Calendar.getInstance();
            dob.setTime(date);
            int month = dob.get(Calendar.MONTH);
            int day = dob.get(Calendar.DAY_OF_MONTH);
            if (month == Calendar.JANUARY && day <= 20 || month == Calendar.DECEMBER && day > 21) {
                return 0;
            }
            if (month == Calendar.JANUARY ||
                    month == Calendar.FEBRUARY && day <= 19) {
                return 1;
            }
            if (month == Calendar.FEBRUARY ||
                    month == Calendar.MARCH && day <= 20) {
                return 2;
            }
            if (month == Calendar.MARCH ||
                    month == Calendar.APRIL && day <= 20) {
                return 3;
            }
            if (month == Calendar.APRIL ||
                    month == Calendar.MAY && day <= 21) {
                return 4;
            }
            if (month == Calendar.MAY ||
                    month == Calendar.JUNE && day <= 21) {
                return 5;
            }
            if (month == Calendar.JUNE ||
                    month == Calendar.JULY && day <= 22) {
                return 6;
            }
            if (month == Calendar.JULY ||
                    month == Calendar.AUGUST && day <= 22) {
                return 7;
            }
            if (month == Calendar.AUGUST ||
                    month == Calendar.SEPTEMBER && day <= 23) {
                return 8;
            }
            if (month == Calendar.SEPTEMBER ||
                    month == Calendar.OCTOBER && day <= 23) {
                return 9;
            }
            if (month == Calendar.OCTOBER ||
                    month == Calendar.NOVEMBER && day <= 22) {
                return 10;
            }
            if (month == Calendar.NOVEMBER ||
                    month == Calendar.DECEMBER && day <= 21) {
                return 11;
            }
            return 0;
        }
        // -1 marks a null date; callers turn it into "".
        return -1;
    }
}
