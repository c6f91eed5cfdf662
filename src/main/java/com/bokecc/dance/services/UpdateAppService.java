/*
 * Downloads an app update in the background and, on success, broadcasts the saved file path and
 * release info, then stops itself. DeviceInfo.tabletLayout is set true when a request begins and
 * reset to false on every exit path: null intent, failed download or finished download. The finish
 * broadcast reads downloadPath and releaseInfo from fields rather than from the task. As a result,
 * it carries the values of the most recent start command.
 */
package com.bokecc.dance.services;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.bokecc.basic.utils.DownloadFileUtils;
import com.bokecc.dance.update.TaskExecutor;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.interfacepack.LoadCallback;
import com.ixdatia.datasdk.model.ReleaseInfo;

/**
 * 
 * 文件描述：app升级service
 *
 */
public class UpdateAppService extends BaseService{

	private static final String TAG = UpdateAppService.class.getSimpleName();

	private String  downloadUrl;
	private String  downloadPath;
	private ReleaseInfo releaseInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG,"onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");

		DeviceInfo.tabletLayout = true;
		if(null == intent){
			DeviceInfo.tabletLayout = false;
			// stopSelf() without a start id stops the service even if other starts are still
			// pending.
			stopSelf();
			return START_STICKY;
		}

		downloadUrl =intent.getStringExtra("downurl");
		downloadPath=intent.getStringExtra("downpath");
		// The release info must be Serializable to travel in the intent and is passed unchanged
		// into the finish broadcast.
		releaseInfo = (ReleaseInfo) intent.getSerializableExtra("info");

		TaskExecutor.executeTask(new UpdateTask(new AppUpdateListener()), downloadUrl, downloadPath);

		return super.onStartCommand(intent, flags, startId);
	}


	private class UpdateTask extends AsyncTask<String, Integer, Boolean> {

		private LoadCallback listener;

		public UpdateTask(LoadCallback listener){
			this.listener=listener;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return  downloadFile(params[0], params[1]);
		}

		protected Boolean downloadFile(String url, String filePath){
			return DownloadFileUtils.downloadFile(url, filePath,listener);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The cast holds because the only UpdateTask created here receives an
			// AppUpdateListener.
			if (Boolean.TRUE.equals(result)) {
				((AppUpdateListener) listener).onDownloadFinished();
			} else {
				DeviceInfo.tabletLayout = false;
				stopSelf();
			}
		}
	}

	private class AppUpdateListener implements LoadCallback {
		@Override
		public void onLoadStart() {
			Log.d(TAG,"MyUpdateListener  start");
		}

		@Override
		public void onLoadProgress(int progress) {
			Log.d(TAG,"MyUpdateListener  progress : "+progress);

		}

		public void onDownloadFinished() {
			Log.d(TAG,"MyUpdateListener  downFinish");
			Intent intent = new Intent("com.evdaro.dance.updateapp");
			intent.putExtra("apppath", downloadPath);
			intent.putExtra("info", releaseInfo);
			// The permission argument limits delivery to receivers that hold that permission.
			sendBroadcast(intent, "com.evdaro.dance.permission.UPDATE_APP");
			DeviceInfo.tabletLayout = false;
			stopSelf();
		}
	}
}
