package com.bokecc.dance.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the follow and unfollow broadcasts ("com.bokecc.dance.profile.follow" and
 * "com.bokecc.dance.profile.unfollow") that a screen registers it for, and hands each on to
 * the screen's FollowEventListener: onChanged for every broadcast, then onFollow or onUnfollow
 * with the broadcast's "uid", the user it is about.
 */
public class FollowBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_FOLLOW = "com.bokecc.dance.profile.follow";
    public static final String ACTION_UNFOLLOW = "com.bokecc.dance.profile.unfollow";

    private FollowEventListener followEventListener;

    public interface FollowEventListener {
        void onChanged();

        void onFollow(String uid);

        void onUnfollow(String uid);
    }

    public void setFollowEventListener(FollowEventListener listener) {
        followEventListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || followEventListener == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_FOLLOW.equals(action)) {
            followEventListener.onChanged();
            followEventListener.onFollow(intent.getStringExtra("uid"));
        } else if (ACTION_UNFOLLOW.equals(action)) {
            followEventListener.onChanged();
            followEventListener.onUnfollow(intent.getStringExtra("uid"));
        }
    }
}
