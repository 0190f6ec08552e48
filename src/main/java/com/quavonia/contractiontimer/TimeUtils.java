/*
 * Formats and parses times with one fixed locale, so output and parsing do not vary with device
 * settings. Durations become signed mm:ss or hh:mm:ss strings. Dates use separate time, date and
 * database date-time patterns, with a new SimpleDateFormat built on every call.
 */
package com.quavonia.contractiontimer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("SameParameterValue") 
public class TimeUtils {
    /**
     * Fields come from the absolute value and the sign is added back as a prefix. For example, -75
     * with showHours false gives -01:15, while 3700 with showHours false still gives 01:01:40
     * because a nonzero hour forces the hour field.
     */
    public static String formatDiffSeconds(long diffSeconds, boolean showHours) {
        long seconds = Math.abs(diffSeconds) % 60;
        long minutes = (Math.abs(diffSeconds) / 60) % 60;
        long hours = Math.abs(diffSeconds) / 3600;

        if (!showHours && (hours == 0)) {
            if (diffSeconds >= 0) {
                return String.format(LOCALE, "%02d:%02d", minutes, seconds);
            }

            return String.format(LOCALE, "-%02d:%02d", minutes, seconds);
        } else {
            if (diffSeconds >= 0) {
                return String.format(LOCALE, "%02d:%02d:%02d", hours, minutes, seconds);
            }

            return String.format(LOCALE, "-%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    private static final Locale LOCALE = new Locale("en", "EN");

    public static String formatTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT, LOCALE);
        return sdf.format(date);
    }

    public static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, LOCALE);
        return sdf.format(date);
    }

    public static int secondsBetween(Date date1, Date date2) {
        // The result is date1 minus date2, truncated toward zero, so 1999 ms gives 1, and it is
        // negative when date1 is earlier.
        return (int) ((date1.getTime() - date2.getTime()) / 1000);
    }

    public static String toDBDateTime(Date contractionStartTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT, LOCALE);
        return sdf.format(contractionStartTime);
    }

    private static final String DATE_TIME_FORMAT = "yyyyMMdd HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "HH:mm:ss";

    /**
     * This returns null both for null input and for text that does not match yyyyMMdd HH:mm:ss.
     */
    public static Date parseDateTime(String string) {
        if (string == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT, LOCALE).parse(string);
        } catch (ParseException e) {
            return null;
        }
    }
}
