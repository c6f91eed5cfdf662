/*
 * Turns the keep-screen-on and full-screen window flags on and off. keepScreenOn sets the flag on
 * both the window and the view, and releaseScreenOn clears both. To reach the window,
 * releaseScreenOn gets the activity from the view's context through ScreenUtils2.getActivity.
 * enterFullscreen and exitFullscreen mirror each other: each swaps FLAG_FULLSCREEN with
 * FLAG_FORCE_NOT_FULLSCREEN.
 */
package com.bokecc.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Keeping the screen on during playback, and full-screen mode.
 */
public class ScreenUtils {

    /**
     * Keeps the screen on while the view is shown in the activity.
     */
    public static void keepScreenOn(Activity activity, View view) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The view is optional; with null only the window flag is set.
        if (view != null) {
            view.setKeepScreenOn(true);
        }
    }

    /**
     * A null view returns at once, so the window flag set by keepScreenOn stays on in that case.
     */
    public static void releaseScreenOn(View view) {
        if (view == null) {
            return;
        }
        view.setKeepScreenOn(false);
        Context context = view.getContext();
        // The view's context may wrap the activity, so it is unwrapped here; with no activity
        // found only the view's own flag is cleared.
        Activity activity = ScreenUtils2.getActivity(context);
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Hides the status bar.
     */
    public static void enterFullscreen(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN and keeps the status bar shown, so
        // it must be cleared too.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    public static void exitFullscreen(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Adding the force flag brings the status bar back even where FLAG_FULLSCREEN was set
        // elsewhere.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
}
