/*
 * Posts a push message as a system notification. Tapping it opens the message's activity class, or
 * MainActivity when the message has none, and dismissing it sends a broadcast to
 * NotificationDismissedReceiver. putPushExtras gives both intents the same extras. seq is the
 * request code of both PendingIntents and also the notification ID, so each seq value owns one
 * notification.
 */
package com.bokecc.basic.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.services.NotificationDismissedReceiver;
import com.bokecc.dance.xmpush.UMessageModel;

/**
 * Shows a push message as a notification. Tapping it opens the message's screen (the home screen
 * when it names none) with the push extras the screens read; swiping it away is reported through
 * NotificationDismissedReceiver.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "push";
    private static final String CHANNEL_NAME = "推送消息";

    public static void showNotification(Context context, UMessageModel message, int seq) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification service nothing is built and the message is dropped without
        // notice.
        if (manager == null) {
            return;
        }
        // From Android 8.0 a notification must name a channel; creating a channel whose ID already
        // exists keeps the existing one, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent target = new Intent(context, message.cls != null ? message.cls : MainActivity.class);
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        putPushExtras(target, message);
        // With FLAG_UPDATE_CURRENT, a repeated seq replaces the extras of the earlier
        // PendingIntent instead of keeping the old ones. FLAG_IMMUTABLE is added where the
        // platform has it, and Android 12 and later require a mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent content = PendingIntent.getActivity(context, seq, target, flags);

        // The dismissal broadcast carries the same extras, so the receiver can tell which message
        // was swiped away.
        Intent dismissed = new Intent(context, NotificationDismissedReceiver.class);
        putPushExtras(dismissed, message);
        PendingIntent delete = PendingIntent.getBroadcast(context, seq, dismissed, flags);

        // Auto-cancel removes the notification once it is tapped. The channel ID only has an
        // effect on Android 8.0 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle(message.title)
                .setContentText(message.text)
                .setTicker(message.title)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(content)
                .setDeleteIntent(delete);
        if (message.bitmap != null) {
            builder.setLargeIcon(message.bitmap);
        }
        // Lets long text show in full when the notification is expanded; an empty text keeps the
        // default one-line layout.
        if (!TextUtils.isEmpty(message.text)) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.text));
        }
        // Reusing a seq replaces the notification shown under that ID, and a new seq adds another
        // notification.
        manager.notify(seq, builder.build());
    }

    /**
     * These are the keys the opened screens read. Both the tap intent and the dismissal intent are
     * filled here, so a new key is added for both in this one place.
     */
    private static void putPushExtras(Intent intent, UMessageModel message) {
        intent.putExtra("notification", true);
        intent.putExtra("id", message.vid);
        intent.putExtra("EXTRA_WEBVIEW_TYPE", message.type);
        intent.putExtra("EXTRA_WEBVIEW_URL", message.url);
        intent.putExtra("EXTRA_WEBVIEW_TITLE", message.title);
        intent.putExtra("job_id", message.job_id);
        intent.putExtra("pid", message.pid);
        intent.putExtra("uid", message.uid);
        intent.putExtra("name", message.name);
    }
}
