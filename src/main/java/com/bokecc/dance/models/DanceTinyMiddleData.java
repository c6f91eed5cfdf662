/*
 * Keeps one process-wide list of DanceTinyPagerData in a static field, so code that sets it and
 * code that reads it need not pass the list between them. clear drops the reference so the list
 * can be garbage collected.
 */
package com.bokecc.dance.models;

import java.util.List;

public class DanceTinyMiddleData {
    private static List<DanceTinyPagerData> sDanceTinyPagerData = null;

    public static List<DanceTinyPagerData> getDanceTinyPagerData() {
        return sDanceTinyPagerData;
    }

    public static void setDanceTinyPagerData(List<DanceTinyPagerData> danceTinyPagerData) {
        sDanceTinyPagerData = danceTinyPagerData;
    }

    public static void clear() {
        if (sDanceTinyPagerData != null) {
            sDanceTinyPagerData = null;
        }
    }

}
