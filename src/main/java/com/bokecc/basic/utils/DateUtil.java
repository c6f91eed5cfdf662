package com.bokecc.basic.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Session arithmetic and the dates shown in lists.
 */
public class DateUtil {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    /**
     * A "yyyy-MM-dd HH:mm:ss" time; an empty or unreadable text gives the start of 1970.
     */
    public static Date parse(String time) {
        if (!TextUtils.isEmpty(time)) {
            try {
                return new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(time);
            } catch (ParseException e) {
                LogUtils.printException(e);
            }
        }
        return new Date(0);
    }

    /**
     * Whole seconds from {@code earlier} to {@code later}.
     */
    public static int diffSeconds(Date later, Date earlier) {
        return (int) ((later.getTime() - earlier.getTime()) / 1000);
    }

    /**
     * "yyyy-MM-dd" of a time in seconds since 1970.
     */
    public static String formatDate(long seconds) {
        return formatDate(new Date(seconds * 1000));
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE, Locale.CHINA).format(date);
    }

    /**
     * How long ago a server time stamp was: "刚刚", "N分钟前", "N小时前", "N天前", or its day when
     * a month or more ago; "" when the time can't be read.
     */
    public static String formatTime(String time) {
        long millis = TimeUtils2.parseTime(time);
        if (millis == 0) {
            return "";
        }
        long diff = (System.currentTimeMillis() - millis) / 1000;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 60 * 60) {
            return diff / 60 + "分钟前";
        } else if (diff < 24 * 60 * 60) {
            return diff / (60 * 60) + "小时前";
        } else if (diff < 30L * 24 * 60 * 60) {
            return diff / (24 * 60 * 60) + "天前";
        }
        return formatDate(new Date(millis));
    }
}
