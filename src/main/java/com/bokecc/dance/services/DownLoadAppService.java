/*
 * Downloads a file on a background task and, if the download reports success, asks for the saved
 * file to be installed as an app package. Then it stops the start request that began it. Each
 * start command reads the URL and target path from the intent and builds a listener bound to that
 * path and start id. It hands the two strings to the task, which reports progress to the listener.
 * Back on the main thread, the task either triggers installation or just stops. Stopping by start
 * id means one finished request does not end the service while a later start is still pending.
 */
package com.bokecc.dance.services;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.DownloadFileUtils;
import com.bokecc.dance.update.TaskExecutor;
import com.bokecc.dance.interfacepack.LoadCallback;

/**
 * 下载apk
 */
public class DownLoadAppService extends BaseService{
   private String  downloadUrl;
   private String  downloadPath;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("DownLoadAppService","onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("DownLoadAppService","onStartCommand");

        // A null intent comes when the system restarts the sticky service after killing it; there
        // is nothing to download, so that start is stopped at once.
        if(null == intent){
            stopSelf(startId);
            return START_STICKY;
        }

        // These fields only hold the latest request's values; each running task gets its path
        // through its own listener and its URL and path through the execute arguments.
        downloadUrl =intent.getStringExtra("downurl");
        downloadPath=intent.getStringExtra("downpath");

        // The URL and path arrive in doInBackground as params[0] and params[1], in that order.
        TaskExecutor.executeTask(new DownloadTask(new DownloadListener(downloadPath, startId)),downloadUrl,downloadPath);

        return super.onStartCommand(intent, flags, startId);
    }


    private class DownloadTask extends AsyncTask<String, Integer, Boolean>{

        private LoadCallback listener;

        public DownloadTask(LoadCallback listener){
            this.listener=listener;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return  downloadFile(params[0],params[1]);
        }

        protected Boolean downloadFile(String url,String filePath){
            return DownloadFileUtils.downloadFile(url, filePath,listener);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread; a null or false result counts as failure. The cast holds
            // because the only DownloadTask built here receives a DownloadListener.
            if (Boolean.TRUE.equals(result)) {
                ((DownloadListener) listener).onDownloadFinished();
            } else {
                stopSelf(((DownloadListener) listener).startId);
            }
        }
    }



    //下载进度监听器
    private class DownloadListener implements LoadCallback{
        private final String path;
        private final int startId;

        /**
         * Keeping startId per listener lets each download stop only its own start request.
         */
        DownloadListener(String path, int startId){
            this.path = path;
            this.startId = startId;
        }

        @Override
        public void onLoadStart() {
            Log.d("DownLoadAppService","MyUpdateListener  start");
        }

        @Override
        public void onLoadProgress(int progress) {
            Log.d("DownLoadAppService","MyUpdateListener  progress : "+progress);
        }

        public void onDownloadFinished() {
            Log.d("DownLoadAppService","MyUpdateListener  downFinish");
            try {
                // An install failure is printed and swallowed, so the service still stops below.
                ActivityNavigator.installApk(path);
            }catch (Exception e) {
                e.printStackTrace();
            }
            stopSelf(startId);
        }
    }

}
