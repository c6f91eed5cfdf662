/*
 * Holds shared settings for the download code: the SQLite database name and version and its two
 * table names, which DownloadDbManager uses, a storage root path that ends in a slash, and a map
 * from user ID strings to key strings.
 */
package com.bokecc.dance.sdk;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载常量配置
 */
public class DownloadConstants {
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "squaredance";
    public static final String TABLE_DOWNLOAD = "downloadinfo";
    public static final String TABLE_UPLOAD = "uploadinfo";

    public static final String externalStorageDir = Environment.getExternalStorageDirectory()
            .getPath() + "/";
    public static final String qqRecvDir = externalStorageDir + "/tencent/QQfile_recv";

    public static final Map keyMap = new HashMap() {
        {
            put("YOUR_USER_ID_1", "YOUR_API_KEY_1");
            put("YOUR_USER_ID_2", "YOUR_API_KEY_2");
            put("YOUR_USER_ID_3", "YOUR_API_KEY_3");
        }
    };

}
