// Stand-in for the Xiaomi push SDK's Logger: keeps the app's LoggerInterface; the Xiaomi channel
// stand-ins write their log lines through it.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
        if (newLogger != null) {
            newLogger.setTag("MiPush");
        }
    }

    public static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
