package com.bokecc.basic.utils;

import java.util.Locale;

/**
 * Numbers turned into the texts players and download lists show.
 */
public class FormatUtils {

    /**
     * A play position or length in milliseconds as "mm:ss", or "h:mm:ss" from one hour on. A
     * negative value gets a leading "-".
     */
    public static String formatTime(long millis) {
        boolean negative = millis < 0;
        long totalSeconds = Math.abs(millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        String text;
        if (hours > 0) {
            text = String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            text = String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
        return negative ? "-" + text : text;
    }

    /**
     * Bytes as megabytes with two decimals, without the unit.
     */
    public static String formatSizeMb(long bytes) {
        return String.format(Locale.US, "%.2f", bytes / 1024f / 1024f);
    }

    /**
     * The number in the text, 0 when there is none.
     */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
