/*
 * Downloads the player's native-library zip, unpacks it into the private "libs" directory and
 * loads its four .so files. doInBackground downloads soZipUrl as "ijkplayer.zip". On success,
 * onPostExecute clears the has-so flag and runs a ZipExtractTask from libs/ijkplayer.zip into
 * libs. When that finishes, loadSoLibs sets the flag true only if all four libraries were found
 * and loaded. Parameters given to execute are ignored.
 */
package com.bokecc.dance.update;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.DownloadFileUtils;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.LoadCallback;

import java.io.File;

public class SoLoadTask extends AsyncTask<String, Integer, Boolean> {
    /** 播放器库 zip 的下载地址 */
    public static String soZipUrl = "https://d.app-cdn.example/app/ijkplayer.zip";

    private Activity activity;

    public SoLoadTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return downloadZip(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        extractAfterDownload(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    protected void extractAfterDownload(Boolean result) {
        super.onPostExecute(result);
        try {
            // A null result throws on unboxing, and the catch below drops it without extracting.
            if (result) {
                // The flag is cleared before extraction, so it stays false unless loadSoLibs later
                // loads all four libraries.
                AppPrefs.setHasSo(activity, false);

                File file = activity.getDir("libs", Context.MODE_PRIVATE);
                File f = new File(file, "ijkplayer.zip");
                ZipExtractTask task = new ZipExtractTask(f.getAbsolutePath(), file.getAbsolutePath(), new ZipExtractTask.ExtractListener() {
                    @Override
                    public void onExtractDone(boolean r) {
                        Log.i("DownSoTask", "getCallback: 解压文件 成功？  " + r + "    getUrl = ");
                        loadSoLibs();
                    }
                });
                TaskExecutor.executeTask(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected Boolean downloadZip(String... params) {
        return DownloadFileUtils.downloadFileToAppDir(GlobalApplication.getAppContext(), soZipUrl, "ijkplayer.zip", new LoadCallback() {
            // Both callbacks are empty, so no progress is ever published and onProgressUpdate
            // never fires.
            @Override
            public void onLoadProgress(int progress) {

            }

            @Override
            public void onLoadStart() {

            }
        });
    }

    protected void reportProgress(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Loads the libraries in a fixed order: ffmpeg, SDL, SoundTouch, then the player. It skips any
     * file that does not exist, and System.load needs the absolute path it is given.
     */
    public void loadSoLibs()  {
        try {
            File file = GlobalApplication.getAppContext().getDir("libs", Context.MODE_PRIVATE);
            File libijkffmpeg = new File(file, "libijkffmpeg.so");
            File libSDL = new File(file, "libijksdl.so");
            File libPlayer = new File(file, "libijkplayer.so");
            File libSoundTouch = new File(file, "libijksoundtouch.so");

            boolean setffmpeg = false;
            boolean setSDL = false;
            boolean setSoundTouch = false;
            boolean setPlayer = false;
            if (libijkffmpeg.exists()) {
                Log.i("DownSoTask", "loadSo: libijkffmpeg " + libijkffmpeg.getAbsolutePath());
                System.load(libijkffmpeg.getAbsolutePath());
                setffmpeg = true;
            }
            if (libSDL.exists()) {
                Log.i("DownSoTask", "loadSo: libSDL" + libSDL.getAbsolutePath());
                System.load(libSDL.getAbsolutePath());
                setSDL = true;
            }
            Log.i("DownSoTask", "loadSo: SoundTouch start");
            if (libSoundTouch.exists()) {
                Log.i("DownSoTask", "loadSo: SoundTouch" + libSoundTouch.getAbsolutePath());
                System.load(libSoundTouch.getAbsolutePath());
                setSoundTouch = true;
            }
            if (libPlayer.exists()) {
                Log.i("DownSoTask", "loadSo: libPlayer" + libPlayer.getAbsolutePath());
                System.load(libPlayer.getAbsolutePath());
                setPlayer = true;
            }
            // Example: if only the player library is missing, three loads succeed but the flag
            // stays unset.
            if (setffmpeg && setSDL && setPlayer && setSoundTouch) {
                AppPrefs.setHasSo(GlobalApplication.getAppContext(), true);
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
    }
}
