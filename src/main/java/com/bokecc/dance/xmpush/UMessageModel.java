/*
 * Carries what NotificationHelper needs to show one push notification, filled in by
 * UMPushIntentService. cls holds the activity class chosen from the push type and may be null.
 */
package com.bokecc.dance.xmpush;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UMessageModel implements Serializable{
    public String title;
    public String text;
    public boolean isnotify;
    public String largeIcon;
    public String uid;
    public String name;
    public String vid;
    public String pid;
    public String type;
    public String url;
    public String job_id;
    public Bitmap bitmap;
    public Class<?> cls;
    public String pic_type;
    public String mp3id;
    public String effect;
}
