/*
 * Forwards messages to android.util.Log at several levels, and drops every call while one shared
 * switch is off. The switch changes only through a Config: config() copies the current value,
 * setEnabled changes the copy, and apply() writes it back. Nothing takes effect until apply()
 * runs.
 */
package com.bokecc.basic.utils;

import android.util.Log;

/**
 * Logcat wrapper with one switch for the whole app. The switch is turned with
 * {@code LogUtils.config().setEnabled(false).apply()}.
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "TD_LOG";

    /**
     * Volatile, so a change made by apply() on one thread is seen by logging calls on other
     * threads.
     */
    private static volatile boolean enabled = true;

    public static Config config() {
        return new Config(enabled);
    }

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void log(String tag, CharSequence msg) {
        // Logs CharSequence messages at debug level; String.valueOf turns a null message into the
        // text "null".
        debug(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void printException(Throwable e) {
        if (enabled && e != null) {
            // The throwable's toString() is the message, and passing the throwable as well adds
            // its stack trace to the log.
            Log.e(DEFAULT_TAG, e.toString(), e);
        }
    }

    /**
     * Settings collected first and taken over together by apply().
     */
    public static class Config {
        private boolean enabled;

        private Config(boolean enabled) {
            this.enabled = enabled;
        }

        public Config setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public void apply() {
            LogUtils.enabled = enabled;
        }
    }
}
