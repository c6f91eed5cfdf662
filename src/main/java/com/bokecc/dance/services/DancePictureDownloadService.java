/*
 * Background service that, when created, requests a hot list of BackgroundPic entries and deletes
 * two older picture folders on external storage, each on its own thread. When the list arrives on
 * Wi-Fi, it walks the list one index at a time from 0. Entries whose file is already in the
 * background folder are skipped. For other entries a theme image and an original image are queued
 * in DownloadManager, and the walk moves on only when the theme image download finishes or fails.
 * The walk stops the service at the index limit, at the end of the list, or when Wi-Fi or the
 * network is gone.
 */
package com.bokecc.dance.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.download.DownloadCallback;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.FileUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BackgroundPic;
import com.ixdatia.datasdk.model.BaseModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class DancePictureDownloadService extends Service {

    /**
     * Filled once from the API response; downloadPicture indexes into it.
     */
    private List<BackgroundPic> pictures = new ArrayList<>();
    /**
     * Inclusive index limit. With 16, indices 0 to 16 are attempted. Each run lowers only its own
     * copy in cacheLimit, so later runs in the same process start from this value again.
     */
    public static int maxCacheCount = 16;
    /**
     * Per-instance copy of the limit. Lowering it here leaves the static value untouched.
     */
    private int cacheLimit = maxCacheCount;
    /**
     * Counts pictures whose downloads were started, one per picture even though two files are
     * queued. It is reported as an event only when above zero.
     */
    private int downloadCount = 0;
    @Override
    public void onCreate() {
        super.onCreate();

        loadHotTabList();
        clearOldCache();
    }

    private void clearOldCache(){
        String path = null;
        if ((Environment.MEDIA_MOUNTED).equals(Environment
                .getExternalStorageState())) {
            // 设置SD卡路径
            path = Environment.getExternalStorageDirectory().getPath();
        }
        String hotPath = path + "/CCDownload/backgroundnew_hot/";
        File hotFile = new File(hotPath);
        // Deletion runs on separate threads so onCreate does not block on file I/O. The two
        // deletions may run at the same time.
        if(hotFile.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtils.deleteDir(hotPath);
                }
            }).start();
        }

        String oldPath = path + "/CCDownload/backgroundnew/";
        File oldFile = new File(oldPath);
        if(oldFile.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtils.deleteDir(oldPath);
                }
            }).start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void loadHotTabList() {
        // The request is asynchronous, so folder deletion in onCreate goes ahead without waiting
        // for it.
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getHotTabList(0).enqueue(new ApiCallback<List<BackgroundPic>>() {
            @Override
            public void onSuccess(Call<BaseModel<List<BackgroundPic>>> call, BaseModel<List<BackgroundPic>> model) {
                if (model != null && model.getDatas() != null) {
                    pictures.addAll(model.getDatas());
                    Log.d("cache_next_position_all","all list size "+pictures.size());

                    if (pictures != null && pictures.size() > 0 && NetWorkHelper.isWifi(getApplicationContext())) {
                        // A shorter list lowers the limit to its last index: 10 items give
                        // cacheLimit 9. With 20 items the limit stays 16, so indices 0 to 16 (17
                        // pictures) are attempted.
                        if(pictures.size() < cacheLimit){
                            cacheLimit = pictures.size() -1;
                        }
                        downloadPicture(0);

                    } else {
                        stopSelf();
                    }
                } else {
                    stopSelf();
                }

            }

            @Override
            public void onFailure(Call<BaseModel<List<BackgroundPic>>> call, Throwable t) {
                ToastUtils.getInstance().showToast(getString(R.string.load_fail), 0);
                stopSelf();

            }
        });
    }

    private void downloadPicture(final int position) {
        // The walk ends at whichever comes first, the index limit or the last list index.
        if (position > cacheLimit || position > pictures.size() -1) {
            Log.d("PictureDownload_finish", "finish = end at max_cache_count , position " + position + " all size = " + pictures.size());

            if (downloadCount > 0) {
                EventUtils.onEvent(getApplicationContext(), "EVENT_CARMERA_BACKGROUND_DOWN_NUM", "" + downloadCount);
            }
            stopSelf();
        } else {
        	// Wi-Fi is checked again at each step, because the chain can span many downloads.
        	if(!NetWorkHelper.isWifi(getApplicationContext())){
                Log.d("PictureDownload_finish", "finish = wifi is lose , position " + position + " all size = " + pictures.size());

        		stopSelf();
        		return;
        	}
            BackgroundPic pic = pictures.get(position);
            String name = null;
            String[] str = null;
            if (pic.getTheme_url() != null) {
                str = pic.getTheme_url().split("/");
                // The local name joins id, type and the last URL segment. For example, id 7, type
                // 2 and a URL ending in "a.jpg" give "7_2_a.jpg". The existence check below looks
                // for this name in the background folder.
                name = pic.getId() + "_" + pic.getType() + "_" + str[str.length - 1];
                Log.d("PictureDownload_loading", "loading" + position +" name = "+name);
                if (!TextUtils.isEmpty(name)) {
                    boolean sameFile = FileUtils.isFileExist(FileUtils.getBackgroundDir() + name);
                    if (!sameFile) {//不存在
                        if(NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                            Log.d("PictureDownload_loading", "on by one" + position + " name = " + ImageUrlUtils.getImageUrl(pic.getTheme_url()));
                            downloadCount++;
                            // Only this first call (mode 0) attaches a listener that advances the
                            // chain. The second call saves the original picture under id + ".png"
                            // and does not advance it.
                            downloadPictureFile(ImageUrlUtils.getImageUrl(pic.getTheme_url()), position, pic.getId(), pic.getType(), 0);
                            downloadPictureFile(ImageUrlUtils.getOriginalUrl(pic.getPic()), position, pic.getId(), pic.getType(), 1);
                        } else {
                            // Losing the network stops the service without reporting
                            // downloadCount.
                            stopSelf();
                        }
                    } else {
                        Log.d("PictureDownload_loading", "next one" + position);

                        // Existing files advance by direct recursion. The depth is bounded by
                        // cacheLimit + 1.
                        downloadPicture(position + 1);
                    }
                }

            } else {
                Log.d("PictureDownload_null", "exception = " + position);
                downloadPicture(position + 1);

            }
        }
    }

    private void downloadPictureFile(String url, int position, String id, int type,int mode){
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url)) {
            return;
        }
        // Existence is checked by the original URL. For a file that already exists, mode 0 moves
        // straight on to the next picture.
        if (!DownloadManager.getInstance(getApplicationContext()).isExist(ImageUrlUtils.getOriginalUrl(url))) {

            // Any earlier task for the same image URL is removed before a fresh one is created.
            DownloadTask task = DownloadManager.getInstance(getApplicationContext()).getTask(ImageUrlUtils.getImageUrl(url));
            if (task != null) {
                DownloadManager.getInstance(getApplicationContext()).removeTask(task);
            }
            Log.d("PictureDownload_err", "err = "+url);

            String[] str2 = null;
            String name = null;
            if(mode == 0) {
                str2 =url.split("/");
                // Mode 0 names the file from the last segment of the URL passed in; mode 1 uses
                // only the id.
                name = id + "_" + type + "_" + str2[str2.length -1];
            } else {
                name = id + ".png";
            }
            task = new DownloadTask(ImageUrlUtils.getImageUrl(url), FileUtils.getBackgroundDir(), name, name, null, "", "");
            // An equal task already queued is removed, so addTask starts from a single fresh
            // entry.
            if (DownloadManager.getInstance(getApplicationContext()).containsTask(task)) {
                DownloadManager.getInstance(getApplicationContext()).removeTask(task);
            }
            DownloadManager.getInstance(getApplicationContext()).addTask(task, true);

            // mode 0 为缩略图，只有缩略图下载完成后才继续下一张
            if(mode == 0) {
                // onFinish and onFail move the chain to the next picture.
                DownloadManager.getInstance(getApplicationContext()).setListener(task, new DownloadCallback() {
                    @Override
                    public void onDownloadInit() {
                    }

                    @Override
                    public void onDownloadUpdate(long l, long l1, long l2) {

                    }

                    @Override
                    public void onDownloadPause() {
                    }

                    @Override
                    public void onDownloadStop() {
                    }

                    @Override
                    public void onDownloadFail() {
                        // Failure advances the chain just as success does, so one bad picture does
                        // not stall the rest.
                        downloadPicture(position + 1);
                    }

                    @Override
                    public void onDownloadFinish(String filepath) {
                        Log.d("PictureDownload_finish", "finish = " + url + " filepath " + filepath);

                        downloadPicture(position + 1);
                    }

                });
            }
        } else if (mode == 0) {
            downloadPicture(position + 1);
        }
    }

}
