/*
 * Checks in the background whether a URL answers and reads its declared content length. It then
 * hands a ProbeResult to the TaskCallback on the main thread. Only the first URL passed to execute
 * is used.
 */
package com.bokecc.dance.update;

import android.os.AsyncTask;

import com.bokecc.dance.interfacepack.TaskCallback;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ProbeTask extends AsyncTask<String, Integer, ProbeTask.ProbeResult> {
    private TaskCallback callback;

    public ProbeTask(TaskCallback cb) {
        this.callback = cb;
    }

    @Override
    protected ProbeResult doInBackground(String... urls) {
        return probeUrl(urls);
    }

    @Override
    protected void onPostExecute(ProbeResult result) {
        deliverResult(result);
    }

    protected ProbeResult probeUrl(String... urls) {
        HttpURLConnection urlc = null;
        InputStreamReader re = null;
        ProbeResult result = new ProbeResult();

        try {
            // setFollowRedirects is static, so it turns off redirect following for every
            // HttpURLConnection in the process, not just this one.
            HttpURLConnection.setFollowRedirects(false);
            urlc = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Getting the input stream sends the request. A 4xx or 5xx status makes it throw an
            // IOException, so the catch marks the URL as unreachable.
            re = new InputStreamReader(urlc.getInputStream());
            // HttpURLConnection returns -1 here when the response has no Content-Length header.
            result.contentLength = urlc.getContentLength();
            result.reachable = true;
        } catch (Exception e) {
            e.printStackTrace();
            result.reachable = false;
        } finally {

            // The connection and reader are both released whether the probe succeeded or threw.
            if (urlc != null) {
                urlc.disconnect();
            }

            if (re != null) {
                try {
                    re.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    protected void deliverResult(ProbeResult result) {
        callback.onTaskResult(result);
    }

    public static class ProbeResult {
        public boolean reachable;
        public long contentLength;
    }
}
