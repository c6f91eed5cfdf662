/*
 * Extends IntentService to install a package file named by the "FilePackageName" extra, logging
 * each lifecycle call. The install runs in onStart on the main thread, before the base class
 * queues the intent. Because onHandleIntent does nothing, the queued intent only lets
 * IntentService stop itself once its queue drains.
 */
package com.bokecc.dance.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.LogUtils;

public class InstallerService extends IntentService
{
	public InstallerService()
	{
		super("InstallerService");
	}

	@Override
	public void onCreate()
	{
		LogUtils.log("onCreate");
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		LogUtils.log("onBind");
		return super.onBind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		LogUtils.log("onStartCommand");
		return super.onStartCommand(intent,flags, startId);
	}

	@Override
	public void setIntentRedelivery(boolean enabled)
	{
		LogUtils.log("setIntentRedelivery");
		super.setIntentRedelivery(enabled);
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		LogUtils.log("onStart");
		Bundle bundle = intent.getExtras();

		try {
			// An empty or missing path skips the install. Any exception from reading the extras or
			// installing is printed, and the intent is still passed on to super.
			String filePath = bundle.getString("FilePackageName");
			if(!TextUtils.isEmpty(filePath)){
				ActivityNavigator.installApk(filePath);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy()
	{
		LogUtils.log("onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
	}

}
