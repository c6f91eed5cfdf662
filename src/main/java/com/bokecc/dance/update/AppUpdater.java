/*
 * Checks the server for a new release and either announces a ready package or starts downloading
 * it. checkForUpdate requests release info, passes any non-null result to applyRelease, and turns
 * errors into a toast with the server message. applyRelease compares the MD5 of "dance.apk" in the
 * private "apk" directory with the release md5. On a match it sends a permission-guarded
 * broadcast; otherwise it starts UpdateAppService to download to that same file.
 */
package com.bokecc.dance.update;

import android.content.Context;
import android.content.Intent;

import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.rpc.PageCallback;
import com.bokecc.basic.rpc.ResultListener;
import com.bokecc.basic.utils.DownloadFileUtils;
import com.bokecc.basic.utils.FileUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.Md5Hasher;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.services.UpdateAppService;
import com.ixdatia.datasdk.model.ReleaseInfo;

import java.io.File;

public class AppUpdater {
    private static final String logTag = AppUpdater.class.getSimpleName();

    private BaseActivity activity;

    public AppUpdater(BaseActivity activity) {
        this.activity = activity;
    }

    public void checkForUpdate() {
        ApiManager.getInstance().request(ApiManager.getBasicService2().getReleaseInfo("2"),
                new ResultListener<ReleaseInfo>() {
                    @Override
                    public void onSuccess(ReleaseInfo data, PageCallback.PageInfo pageInfo) throws Exception {
                        // 检测是否需要更新
                        if (data != null) {
                            applyRelease(data);
                        }
                    }

                    @Override
                    public void onError(String msg, int errorCode) throws Exception {
                        if (activity != null) {
                            ToastUtils.getInstance().showToast(activity, msg);
                        }
                    }
                });
    }

    protected void applyRelease(ReleaseInfo info) {
        // Only an update value of exactly "0" stops here. Any other value, null included, goes on:
        // "0".equals(null) is false.
        if (info == null || "0".equals(info.update)) {
            return;
        }
        File d = activity.getDir("apk", Context.MODE_PRIVATE);
        File f = new File(d, "dance.apk");

        String ap = f.getAbsolutePath();
        String hash = Md5Hasher.getInstance().hashFile(ap);
        LogUtils.log(logTag, " hash : " + hash + "  api hash : " + info.md5);
        // Both tests must pass. A missing, partial or stale file fails the hash comparison and
        // falls through to a new download.
        if (FileUtils.isFileExist(ap) && hash.equals(info.md5)) {
            // 通知安装程序
            Intent i = new Intent("com.evdaro.dance.updateapp");
            i.putExtra("apppath", ap);
            i.putExtra("info", info);
            // Only receivers that hold the named permission get the path and release info.
            activity.sendBroadcast(i, "com.evdaro.dance.permission.UPDATE_APP");
        } else {
            // On a tablet layout neither the broadcast nor a download happens when the file is not
            // ready.
            if (DeviceInfo.tabletLayout)
                return;
            Intent oi = new Intent(activity, UpdateAppService.class);
            // The service gets the download URL, the same target path that was hashed above, and
            // the release info, so a finished download passes the hash check on the next run.
            oi.putExtra("downurl", info.url);
            oi.putExtra("downpath", f.getAbsolutePath());
            oi.putExtra("info", info);
            activity.startService(oi);
        }
    }
}
