package com.bokecc.basic.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The distribution channel this build was packaged for.
 */
public class ChannelUtils {

    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    /**
     * The manifest's UMENG_CHANNEL meta-data (e.g. "bdsem_123"), "" when the build has none; the
     * caller then falls back to its default channel.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object value = metaData.get(CHANNEL_KEY);
                if (value != null) {
                    return String.valueOf(value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.printException(e);
        }
        return "";
    }
}
