/*
 * Sets up app-wide services when the process starts and holds static state shared across
 * activities. onCreate runs channel, config, crash-handler, SDK, web-core, foreground-monitor and
 * native-library setup only when the current process name equals the package name. Push and
 * analytics setup run in every process. initChannel has to run first because initAppConfig,
 * initUMPush and initUmeng read the umeng_channel it fills. Activities read and write static
 * fields such as session, mLocationData and iPushClickOrDismiss, and the instance is reached
 * through getAppContext and getGlobalApp.
 */
package com.bokecc.dance.app;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bokecc.basic.location.LocationData;
import com.bokecc.basic.location.LocationProvider;
import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.rpc.PageCallback;
import com.bokecc.basic.rpc.ResultListener;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.AppForegroundMonitor;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.ChannelUtils;
import com.bokecc.basic.utils.CrashHandler;
import com.bokecc.basic.utils.DisplayUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PageTrack;
import com.bokecc.dance.R;
import com.bokecc.dance.interfacepack.IPushClickOrDismiss;
import com.bokecc.dance.sdk.SdkManager;
import com.bokecc.dance.update.SoLoadTask;
import com.bokecc.dance.update.TaskExecutor;
import com.bokecc.dance.xmpush.UMPushIntentService;
import com.ixdatia.datasdk.model.Account;
import com.ixdatia.datasdk.model.VideoUserProfile;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class GlobalApplication extends MultiDexApplication {

    private static GlobalApplication instance;
	public static boolean isOtherLoginOrShare = false;
	public static String share_id = "";
	public static int setpid = 1;

	/**
	 * Starts at 1 so BaseActivity records a session on the first resume; it is then replaced by a
	 * seconds count.
	 */
	public static int session = 1;
	/**
	 * Empty until initChannel fills it, which happens only in the main process.
	 */
	public static String umeng_channel = "";
	public static String umeng_channel_ID = "";
	public static Handler LoginHandler;
	public static final String TAG = "GlobalApplication";
	public static final String SLEEP_INTENT = "org.videolan.vlc.SleepIntent";
	public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";
	/**
	 * Set from outside; BaseActivity calls its onClick when an activity opens from a notification.
	 */
	public static IPushClickOrDismiss iPushClickOrDismiss;
	/** The latest location fix, filled by updateLocation. */
	public static LocationData mLocationData = new LocationData();
	/**
	 * Created lazily by updateLocation and reused on later calls.
	 */
	public static LocationProvider mLocationProviderGD;
	/** Id of the H5 splash ad on show. */
	public static String mAdId_splash = "";
	/** Set when the user followed someone from a player or space page. */
	public static boolean isfollow = false;

	@Override
	public void onCreate() {
		super.onCreate();
		long before = System.currentTimeMillis();
		try {
			// Set before anything else, so getAppContext works during the steps below.
			instance = this;
			String processName = getCurrentProcessName(this);
			// A null process name, when no running process matches this pid, also skips the
			// main-process block.
			if(!TextUtils.isEmpty(processName) && getPackageName().equals(processName)){
			initChannel(instance);
			initAppConfig();
			initAsyncTask();
			fixHttpKeepAlive();
			PageTrack.init();
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
			initSdk();
			initX5();
			initForegroundMonitor();
			runFirstLaunchTask();
			}
			// Outside the main-process check, so each process registers push and analytics. In
			// other processes umeng_channel is still its empty default.
			initUMPush();
			initUmeng(umeng_channel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long after = System.currentTimeMillis();
		LogUtils.debug("GlobalApplication","time:"+(after-before));
	}

	private void initX5() {
		// Only allows the web core to be downloaded over Wi-Fi.
		QbSdk.setDownloadWithoutWifi(false); // x5内核仅在wifi下载
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
			@Override
			public void onCoreInitFinished() {

			}

			@Override
			public void onViewInitFinished(boolean b) {
				LogUtils.info("app"," onViewInitFinished is " + b);
			}
		};
		QbSdk.initX5Environment(getApplicationContext(), cb);
	}

	private void initSdk() {
		// Moves SdkManager.init off the calling thread; the string argument is never read by the
		// task.
		TaskExecutor.executeTask(new SdkInitTask(getApplicationContext()), new String[]{""});
	}

	private void initAppConfig(){

		try {

			// Takes versionCode, versionName and the debuggable flag from the app's own package
			// info.
			DeviceInfo.networkChangeCount = getPackageManager().
					getPackageInfo(getPackageName(), 0).versionCode;
			DeviceInfo.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			DeviceInfo.debugEnabled = (getPackageManager()
					.getPackageInfo(getPackageName(), 0).applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reads umeng_channel, which initChannel must already have set.
		DeviceInfo.sdkVersion = umeng_channel;
		DeviceInfo.appChannel = getPackageName();
		DeviceInfo.initDeviceId(this);

		// Forces debug output off after the flag was read from the package, together with the
		// display, page-tracking and log switches below.
		DeviceInfo.debugEnabled = false;
		DisplayUtils.debugEnabled = false;
		PageTrack.debugEnabled = false;
		LogUtils.config().setEnabled(false).apply();
	}

	public void initUMPush() {

		// Takes the app key, push secret and current channel from string resources; the channel is
		// empty in non-main processes.
		UMConfigure.init(getAppContext(), getResources().getString(R.string.UMENG_APPKEY), umeng_channel, 1,
				getResources().getString(R.string.UMENG_MESSAGE_SECRET));
		PushAgent mPushAgent = PushAgent.getInstance(this);
		try{
		mPushAgent.setDisplayNotificationNumber(3);
		mPushAgent.setNotificationPlaySound(1);
		}catch(Exception e){
			e.printStackTrace();
		}

		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context context,
											  final UMessage uMessage) {
				// Posts the work to a Handler on the current thread's looper rather than running
				// it inside the SDK callback.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "push  OnClick");
						UTrack.getInstance(getAppContext()).trackMsgClick(uMessage);
						// Shows the custom payload text of the message as a long toast.
						Toast.makeText(context, uMessage.custom, Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public Notification getNotification(Context context,
												UMessage msg) {
				Notification.Builder builder = null;
				// builder_id 1 yields a Notification with the app icon and the message title and
				// text; any other id uses the SDK default.
				switch (msg.builder_id) {
					case 1:
						builder = new Notification.Builder(context);
						builder.setSmallIcon(context.getApplicationInfo().icon)
								.setContentTitle(msg.title)
								.setContentText(msg.text);
						return builder.getNotification();
					default:
						return super.getNotification(context, msg);
				}
			}
		};
		// Custom messages and notification building for pushes go through this handler.
		mPushAgent.setMessageHandler(messageHandler);

		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context,
											 UMessage msg) {
				// A notification with a custom action only shows its custom payload as a toast.
				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);

		// On success the token is stored in prefs and UPDATE_STATUS_ACTION is broadcast so
		// listeners can refresh. Failures are ignored.
		mPushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(final String deviceToken) {
				Log.i(TAG, "device token: " + deviceToken);
				AppPrefs.saveDeviceToken(instance, deviceToken);
				sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
			}

			@Override
			public void onFailure(String s, String s1) {

			}
		});
		
		
		mPushAgent.setPushIntentServiceClass(UMPushIntentService.class);

		//小米
		MiPushRegistar.register(this, getString(R.string.XIAOMI_ID), getString(R.string.XIAOMI_KEY));

		//华为
		HuaWeiRegister.register(this);

		// Sends the Xiaomi push SDK's logs to Log.d under this class's TAG; the SDK tag is
		// dropped.
		Logger.setLogger(this, new LoggerInterface() {

			@Override
			public void setTag(String tag) {
				// ignore
			}

			@Override
			public void log(String content, Throwable t) {
				Log.d(TAG, content, t);
			}

			@Override
			public void log(String content) {
				Log.d(TAG, content);
			}
		});

	}

	public void initAsyncTask()
	{
		try
		{
			// Loads AsyncTask here, so its static setup runs on the thread running onCreate and
			// not on whichever thread first uses it.
			Class.forName("android.os.AsyncTask");
		}
		catch (ClassNotFoundException e)
		{
			LogUtils.printException(e);
			e.printStackTrace();
		}
	}

	// disable HTTP keep-alive on API levels below 8
	private void fixHttpKeepAlive(){
		try {
			if (Build.VERSION.SDK_INT < 8)
				System.setProperty("http.keepAlive", "false");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Context getAppContext() {
		return instance;
	}

	public static Resources getAppResources() {
		// Null-safe, unlike getAppContext, for callers that may run before onCreate.
		return instance == null ? null : instance.getResources();
	}

	private void reportChannel(String id, String desc)
	{
		// Empty ids are not reported.
		if(!TextUtils.isEmpty(id))
		{
			//report
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ac", desc);
			params.put("c", id);

			ApiManager.getInstance().request(ApiManager.getBasicService2().sendsemId(params), null);
		}
	}

	private void initChannel(Context context)
	{
		try
		{
			// A channel like "abc_42" gives channel "abc" and id "42". "abc_" splits to one
			// element, because split drops trailing empties; array[1] then throws, and the catch
			// falls back to the UMENG_CHANNEL resource. "_42" gives an empty channel, which also
			// uses the resource, and id "42".
			String channel = ChannelUtils.getChannel(context);
			if(!TextUtils.isEmpty(channel))
			{
				if(channel.contains("_"))
				{
					String [] array = channel.split("_");
					channel = array[0];
					umeng_channel_ID = array[1];
				}

				if(!TextUtils.isEmpty(channel))
				{
					umeng_channel = channel;
				}
				else
				{
					umeng_channel = getResources().getString(R.string.UMENG_CHANNEL);
				}
			}
			else
			{
				umeng_channel = getResources().getString(R.string.UMENG_CHANNEL);
			}
		}
		catch(Exception e)
		{
			umeng_channel = getResources().getString(R.string.UMENG_CHANNEL);
			e.printStackTrace();
		}

		try
		{
			// Reports only once per install: the prefs flag is set right after the request is
			// sent. "bdsem" channels report as "sem", others as "channel".
			if(!TextUtils.isEmpty(umeng_channel_ID))
			{
				if(!TextUtils.isEmpty(umeng_channel) && umeng_channel.equals("bdsem"))
				{
					if(!AppPrefs.isChannelReported(this))
					{
						//report
						reportChannel(umeng_channel_ID, "sem");

						AppPrefs.setChannelReported(this, true);
					}
				}
				else
				{
					if(!AppPrefs.isChannelReported(this))
					{
						//report
						reportChannel(umeng_channel_ID, "channel");

						AppPrefs.setChannelReported(this, true);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initUmeng(String channel) {
		MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, getResources()
				.getString(R.string.UMENG_APPKEY), channel));
	}

	/**
	 * Finds this process in the running-process list by pid. Returns null when the list is null or
	 * no entry matches.
	 */
	private String getCurrentProcessName(Context context) {
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningProcess = manager.getRunningAppProcesses();
		if (runningProcess != null) {
			for (ActivityManager.RunningAppProcessInfo processInfo : runningProcess) {
				if (processInfo.pid == android.os.Process.myPid()) {
					if (processInfo.processName != null) {
						return processInfo.processName;
					}
				}
			}
		}
		return null;
	}

	public class SdkInitTask extends AsyncTask<String, Object, Boolean> {
		private Context context;

		public SdkInitTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			// Hands the result to onPostResult, which calls AsyncTask's own onPostExecute and
			// nothing more.
			onPostResult(aBoolean);
		}

		protected void onPostResult(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return initSdkInBackground(params);
		}

		/**
		 * Returns true when SdkManager.init finishes and false when it throws; the exception is
		 * printed, not rethrown.
		 */
		protected Boolean initSdkInBackground(String... params) {
			try {
				SdkManager.init(context);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	public static GlobalApplication getGlobalApp() {
		return instance;
	}

	/**
	 * Asks for a new location fix; the result lands in mLocationData and is reported to the
	 * provider's callback.
	 */
	public void updateLocation() {
		// All later calls reuse the provider built here, which writes into the shared
		// mLocationData.
		if (mLocationProviderGD == null) {
			mLocationProviderGD = new LocationProvider(this, mLocationData);
		}
		mLocationProviderGD.startLocation();
	}

	private void initForegroundMonitor() {
		new AppForegroundMonitor().register(GlobalApplication.this, new AppForegroundMonitor.ForegroundListener() {

			@Override
			public void onBack() {
				LogUtils.info(TAG, "onBack: ");
			}

			@Override
			public void onFront() {
				LogUtils.info(TAG, "onFront: " );
				// Runs on every return to the foreground, so the registration request is repeated
				// each time.
				registerUser();
			}
		});
	}

	private void registerUser() {
		ApiManager.getInstance().request(ApiManager.getBasicService2().sendRegist(), new ResultListener<VideoUserProfile>() {

			@Override
			public void onSuccess(VideoUserProfile t, PageCallback.PageInfo pageInfo) throws Exception {
				// Saves the returned uid as an account only when no one is logged in; an existing
				// login is left alone.
				if (t != null) {
					String uid = t.uid;
					if (!AccountManager.isLogin()) {
						Account account = new Account();
						account.uid = uid;
						AccountManager.saveAccount(account);
					}
				}
			}
		});
	}

	private void runFirstLaunchTask() {
		// Loads native libraries only when prefs record that they are present.
		if (AppPrefs.hasSo(getApplicationContext())) {
			new SoLoadTask(null).loadSoLibs();
		}
	}
}
