/*
 * Lists every storage volume that has a readable path, with its path and its mount state, and puts
 * the primary volume at index 0. Below Android N the list is always empty. From R on, the path
 * comes from getDirectory; between the two, the hidden getPath is called by reflection, and a
 * failure there is logged and the volume skipped.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.bokecc.dance.app.GlobalApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes StorageManager reports, the phone's own storage first.
 */
public class StorageVolumeUtils {

    /**
     * The path is the absolute root of a volume; the state is the text getState reports, such as
     * "mounted".
     */
    public static class VolumeInfo {
        public String path;
        public String state;
    }

    public static List<VolumeInfo> getVolumes() {
        List<VolumeInfo> volumes = new ArrayList<>();
        Context context = GlobalApplication.getAppContext();
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // A missing StorageManager also gives an empty list.
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return volumes;
        }
        for (StorageVolume volume : manager.getStorageVolumes()) {
            String path = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                File dir = volume.getDirectory();
                path = dir == null ? null : dir.getAbsolutePath();
            } else {
                try {
                    // getPath is not public API on these levels, so it is called by reflection.
                    path = (String) StorageVolume.class.getMethod("getPath").invoke(volume);
                } catch (Exception e) {
                    LogUtils.printException(e);
                }
            }
            // getDirectory is null for a volume that isn't mounted, so such volumes are left out.
            if (path == null) {
                continue;
            }
            VolumeInfo info = new VolumeInfo();
            info.path = path;
            info.state = volume.getState();
            if (volume.isPrimary()) {
                // The primary volume is inserted at the front whatever position the system reports
                // it in.
                volumes.add(0, info);
            } else {
                volumes.add(info);
            }
        }
        return volumes;
    }
}
