package com.bokecc.basic.utils;

import android.content.Context;

import com.bokecc.dance.app.GlobalApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The roots of the mounted storages, found from the app's external files folders: the phone's
 * own storage first, then SD cards.
 */
public class StoragePathUtils {

    public static List<String> getPaths() {
        List<String> paths = new ArrayList<>();
        Context context = GlobalApplication.getAppContext();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) {
            return paths;
        }
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            paths.add(index > 0 ? path.substring(0, index) : path);
        }
        return paths;
    }
}
