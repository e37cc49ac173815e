/*
 * Static helpers that format epoch milliseconds, build a timestamp from a calendar day and count
 * full years of age; only getFormattedDateAlmaty fixes a time zone, the rest use the device's.
 */
package com.prilaro.kazakhstan.egov.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting and arithmetic on epoch milliseconds.
 */
public class DateUtils {

    private static final String TIME_ZONE_ALMATY = "Asia/Almaty";

    public static String getFormattedDate(long milliseconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(milliseconds));
    }

    /**
     * Same as {@link #getFormattedDate(long, String)}, but in the Almaty time zone.
     */
    public static String getFormattedDateAlmaty(long milliseconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // The same instant prints the same text on any device, regardless of its own time zone.
        format.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ALMATY));
        return format.format(new Date(milliseconds));
    }

    public static String getCurrentDate(String pattern) {
        return getFormattedDate(getCurrentUnformattedDate(), pattern);
    }

    public static long getCurrentUnformattedDate() {
        return System.currentTimeMillis();
    }

    /**
     * Midnight of the given day. The month is 1-based.
     */
    public static long convertDateToMiliseconds(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes hour, minute, second and millisecond, which set() leaves untouched;
        // without it the result would carry the current time of day. Day 5, month 3 becomes
        // Calendar month index 2.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    /**
     * Full years from the birth date to today.
     */
    public static int calculateAgeToday(Date birthDate) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Subtracts one when this year's birthday is still ahead: born on the 15th, today the 14th
        // of that month, gives the year difference minus one.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
