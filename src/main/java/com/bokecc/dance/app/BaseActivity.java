/*
 * Gives each activity that extends it shared startup work, session tracking and a horizontal swipe
 * gesture. onCreate logs a running activity count, reports an opened push notification and reads a
 * deep-link intent into schemeType and fromScheme. onResume and onStop share isForeground and a
 * stored last-stop time, so coming back after more than 30 seconds sets a new
 * GlobalApplication.session value. Touches reach a GestureDetector through dispatchTouchEvent
 * unless they fall inside a registered child slide view. A right fling ends in onBackPressed,
 * which, like finish, plays a slide-out exit animation.
 */
package com.bokecc.dance.app;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AppUtil;
import com.bokecc.basic.utils.DateUtil;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.DisplayUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PageTrack;
import com.bokecc.dance.R;
import com.bokecc.dance.sdk.SdkManager;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseActivity extends FragmentActivity {

    /**
     * Built from the runtime subclass name, so each subclass logs under its own tag.
     */
    public String TAG = "TD_"+getClass().getSimpleName();
	/**
	 * Starts true; onStop clears it, and the next onResume sees false and records a session.
	 */
	protected boolean isForeground = true;
    private final Object countLock = new Object();
    /**
     * Static, so the count is shared by every BaseActivity subclass in the process. The shown code
     * only increments it, in onCreate.
     */
    private static AtomicInteger activityCount = new AtomicInteger();
    protected BaseActivity currentActivity;
    protected BaseActivity mActivity;
    protected Context mContext;
    private GestureDetector gestureDetector;
    /**
     * Value of the "type" query parameter of a matching deep link; stays null when the intent is
     * not one.
     */
    protected String schemeType ;
    protected boolean fromScheme ;
    /**
     * When false, touches skip the gesture detector and go straight to the normal dispatch path.
     */
    private boolean swipeEnabled = true;
    /**
     * Views whose bounds disable the activity-level swipe, so a child can handle its own
     * horizontal slides.
     */
    private List<View> childSlideViews = new ArrayList<>();
    private SwipeListener swipeListener;
    /**
     * True when the launching intent carried the boolean extra "notification".
     */
    public boolean mIsNotifier = false;

	/**
	 * Returns true when the keyguard is not in restricted input mode. onStop uses the result to
	 * decide whether to stamp a stop time.
	 */
	public static boolean isScreenLocked(Context c) {
	    KeyguardManager mKeyguardManager = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
	    return !mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The count is atomic; the lock only keeps the increment and its log line together for
		// this instance.
		synchronized (countLock) {
		    int count = activityCount.addAndGet(1);
            LogUtils.log(TAG, (CharSequence) ("Activity Count="+count));
		}
		this.currentActivity = this;
		this.mActivity = this;
		this.mContext = this;
		// Push start-up errors are caught and printed so they cannot abort activity creation.
		try {
		    PushAgent.getInstance(this).onAppStart();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		// The listener reads swipeListener and calls onBackPressed on this activity.
		gestureDetector = new GestureDetector(new GestureListener());
		// The notification report runs before the scheme check; the two read different parts of
		// the same intent.
		handleNotification();
		handleSchemeIntent();
	}

	/**
	 * Returns the intent's data Uri only if all three hold: the scheme equals the
	 * tangdouspeedscheme string resource, the data is non-null and the action is ACTION_VIEW. Only
	 * then is fromScheme true. Any other case, including an exception, leaves fromScheme false and
	 * returns null, so subclasses can call it again and get the same result.
	 */
	protected Uri handleSchemeIntent() {
		try {
			String scheme = getIntent().getScheme();
			String scheme11 = getResources().getString(R.string.tangdouspeedscheme);
			boolean isOurScheme = !TextUtils.isEmpty(scheme) && scheme.equals(scheme11);
			if (!isOurScheme) {
			} else {
				Uri data = getIntent().getData();
				if (data != null) {
					if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
						schemeType = data.getQueryParameter("type");
						fromScheme = true;
						return data;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		fromScheme = false;
		return null;
	}

	private void handleNotification() {
		// Missing extra counts as false, so ordinary launches skip the report.
		mIsNotifier = getIntent().getBooleanExtra("notification", false);
		if (mIsNotifier) {
			// Tells a registered listener that the push was clicked, before the server report is
			// sent.
			if(GlobalApplication.iPushClickOrDismiss != null){
				GlobalApplication.iPushClickOrDismiss.onClick();
			}
			String type = getIntent().getStringExtra("EXTRA_WEBVIEW_TYPE");
			String job_id = getIntent().getStringExtra("job_id");
			// Defaults to an empty string so "vid" is never filled from a missing or empty extra.
			String id = "";
			if (!TextUtils.isEmpty(getIntent().getStringExtra("id"))) {
				id = getIntent().getStringExtra("id");
			}
			HashMapReplaceNull<String, Object> map = new HashMapReplaceNull<String, Object>();
			map.put("vid", id);
			map.put("tag", "1");
			map.put("type", type);
			map.put("job_id", job_id);
			map.put("time", TimeUtils2.getTimestamp());
			// Sends the notification-open record; the null listener means the response is ignored.
			ApiManager.getInstance().request(ApiManager.getBasicService2()
					.addNotification(map), null);
		}
	}

	/**
	 * Unchecked cast: a wrong type parameter shows up as a ClassCastException where the caller
	 * assigns the result.
	 */
	protected <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // session starts at 1, so the first resume in a process always records. After that,
            // recording happens only once onStop has cleared isForeground.
            if (!isForeground || GlobalApplication.session == 1) {
                recordSession();
                isForeground = true;
            }
            // Paired with onPageEnd in onPause; a failure in either is printed and swallowed.
            PageTrack.onPageStart(this, getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
        try {
            PageTrack.onPageEnd(this, getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	protected void onStop() {
		super.onStop();
        // Without the screen-lock check, every stop marks the app as backgrounded. With it, the
        // stop is recorded only when isScreenLocked returns true.
        if (!AppUtil.shouldCheckScreenLock()) {
            isForeground = false;
            AppPrefs.setLastStopTime(getApplicationContext(), TimeUtils2.getCurrentTime());
        } else {
            if (isScreenLocked(getApplication())) {
                isForeground = false;
                AppPrefs.setLastStopTime(getApplicationContext(), TimeUtils2.getCurrentTime());
            }
        }
	}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
		}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Runs on every subclass's destroy; any exception from release is ignored.
            SdkManager.release();
        } catch (Exception e) {
        }
    }
		 @Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}

    /**
     * Starts a new session when the gap since the last stored stop time exceeds 30 seconds.
     * Example: stop at 10:00:00 and resume at 10:00:45 gives diffSecond 45, so session becomes the
     * seconds elapsed since a fixed reference time. Resuming at 10:00:20 gives 20, and the old
     * session is kept.
     */
    private void recordSession() {
        String strTime = AppPrefs.getLastStopTime(getApplicationContext());
        int diffSecond = DateUtil.diffSeconds(new Date(), DateUtil.parse(strTime));
        Log.i(TAG, "diffSecond_" + diffSecond);
        if (diffSecond > 30)
        {
            GlobalApplication.session = DateUtil.diffSeconds(new Date(),
                    DateUtil.parse("2016-01-01 00:00:00"));
        }
        Log.i(TAG, "GlobalApplication.session_" + GlobalApplication.session);
    }

    public interface SwipeListener{
        public void onSwipeLeft();

        public void onSwipeRight();
    }

    @Override
    public void finish() {
        super.finish();
        // Enter animation 0 and the slide-right exit animation, applied after every finish.
        overridePendingTransition(0,R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0,R.anim.slide_right_out);
    }

    public void setSwipeEnable(boolean enable){
        this.swipeEnabled = enable;
    }

    public void addChildSlideView(View v){
        childSlideViews.add(v);
    }

    public void setSwipeListener(SwipeListener listener){
        swipeListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        boolean slidable = false;
        for(View v: childSlideViews) {
            // A touch inside any registered child view marks the event as slidable. It is then
            // kept from the gesture detector.
            slidable = slidable || isTouchPointInView(v, new Point((int) e.getX(), (int) e.getY()));
        }
        // Short-circuit order matters: when swiping is off or the touch is on a child slide view,
        // the detector is not fed. The listener's onFling returns false, so a fling still passes
        // through super.dispatchTouchEvent.
        return (swipeEnabled && !slidable && gestureDetector.onTouchEvent(e)) || super.dispatchTouchEvent(e);
    }

    /**
     * Compares the point with the view's on-screen rectangle, measured size included, with edges
     * inclusive. Example: a view at (0,100), 300 wide and 50 high, contains (300,150) but not
     * (301,150).
     */
    public static boolean isTouchPointInView(View view, Point p) {
        if (view == null || p == null) return false;
        boolean isInside = false;
        int x1, x2, y1, y2;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        x1 = location[0];
        y1 = location[1];
        x2 = x1 + view.getMeasuredWidth();
        y2 = y1 + view.getMeasuredHeight();
        if (p.x >= x1 && p.x <= x2 && p.y >= y1 && p.y <= y2) {
            isInside = true;
        }
        return isInside;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gives touches no child consumed a second path into the gesture detector, under the same
        // swipeEnabled gate.
        return (swipeEnabled && gestureDetector.onTouchEvent(event)) || super.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener{
        /**
         * The distance and speed thresholds are given in dp and converted to pixels once, when the
         * listener is built in onCreate.
         */
        private final int minFlingDistance = ScreenUtils2.dip2px(BaseActivity.this,120);
        private final int maxOffAxisDistance = ScreenUtils2.dip2px(BaseActivity.this,200);
        private final int minFlingVelocity = ScreenUtils2.dip2px(BaseActivity.this,200);

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float dy = Math.abs(e1.getY() - e2.getY());
                // Start minus end, so a positive dx means the finger moved left.
                float dx = e1.getX() - e2.getX();
                if (dy > maxOffAxisDistance) {
                    //过滤掉纵向滑动
                    return false;
                }
                // Example at density 3: 120dp is 360px and 200dp is 600px. A fling from x=900 to
                // x=300 with speed 800px/s gives dx 600 > 360, so it counts as a left swipe. The
                // same move the other way is a right swipe.
                if (dx > minFlingDistance && Math.abs(velocityX) > minFlingVelocity){
                    if (swipeListener != null)
                        swipeListener.onSwipeLeft();
                } else if (-dx > minFlingDistance && Math.abs(velocityX) > minFlingVelocity) {
                    //右滑手势完成后默认调用onBackPressed
                    if (swipeListener != null)
                        swipeListener.onSwipeRight();
                    // Runs even with no listener set, so a right fling always navigates back with
                    // the slide-out animation.
                    onBackPressed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.error("Global_Gesture", "Error on gestures");
            }
                // Always false, so the gesture never claims the event.
                return false;
            }
        }

}
