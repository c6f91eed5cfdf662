/*
 * Runs TaskCallback.runTask on AsyncTask's background thread and hands the result to onTaskResult
 * on the main thread, or to onTaskCancelled if the task is cancelled.
 */
package com.bokecc.dance.interfacepack;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.bokecc.basic.utils.DisplayUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;

public class BaseAsyncTask extends AsyncTask<String, Integer, Object> {

		private Context context;
		private TaskCallback callback;
		private Exception exception;

		public BaseAsyncTask(Context c, TaskCallback callback) {
			this.context = c;
			this.callback = callback;
		}

		@Override
		protected void onPostExecute(Object result) {

			super.onPostExecute(result);
			// If the context is an Activity that is finishing, the result is dropped; the list
			// fragments here pass the application context, so for them the check never applies.
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (activity.isFinishing()) {
					return;
				}
			}
			if (null == exception) {
				if (null != callback) {
					Log.e("BaseAsyncTask", "onPostExecute  "
							+ callback.toString());
					callback.onTaskResult(result);
				}
			} else {
				ToastUtils.getInstance().showToast(
						context,
						ScreenUtils2.getErrorMessage(context,
								exception, R.string.home_select_failed));
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			return this.runTask(params);
		}

		/**
		 * Any exception thrown by the callback is printed and swallowed, and null is returned, so
		 * callers treat null as a failed load.
		 */
		protected Object runTask(String... params) {
			try {
				if (callback != null) {
					return callback.runTask(params);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (null != callback) {
				callback.onTaskCancelled(null);
			}

		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void onCancelled(Object result) {
			super.onCancelled(result);
			if (null != callback) {
				callback.onTaskCancelled(result);
			}
		}
	}
