package com.bokecc.basic.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps as the server writes them ("yyyy-MM-dd HH:mm:ss"), days ("yyyy-MM-dd") and the
 * arithmetic between them.
 */
public class TimeUtils2 {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date());
    }

    /**
     * Now, in whole seconds since 1970.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Today, as "yyyy-MM-dd".
     */
    public static String getToday() {
        return new SimpleDateFormat(DATE, Locale.CHINA).format(new Date());
    }

    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    }

    /**
     * A "yyyy-MM-dd" day.
     */
    public static Date parseDate(String date) throws ParseException {
        return new SimpleDateFormat(DATE, Locale.CHINA).parse(date);
    }

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" time, or of a number of seconds (or milliseconds)
     * since 1970; 0 when the text is neither.
     */
    public static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        String t = time.trim();
        if (TextUtils.isDigitsOnly(t)) {
            long value = Long.parseLong(t);
            return value < 100000000000L ? value * 1000 : value;
        }
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(t).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * "yyyy-MM-dd" of a time in milliseconds.
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat(DATE, Locale.CHINA).format(new Date(millis));
    }

    /**
     * "HH:mm" of a server time stamp.
     */
    public static String formatTime(String time) {
        long millis = parseTime(time);
        if (millis == 0) {
            return "";
        }
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /**
     * Whole days from {@code earlier} to {@code later}.
     */
    public static int daysBetween(Date later, Date earlier) throws ParseException {
        return (int) ((startOfDay(later) - startOfDay(earlier)) / DAY_MILLIS);
    }

    public static boolean isSameDay(long millis1, long millis2) {
        return startOfDay(new Date(millis1)) == startOfDay(new Date(millis2));
    }

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
