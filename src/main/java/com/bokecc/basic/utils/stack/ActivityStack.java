/*
 * Collects the activities of the process by reflection. It calls
 * ActivityThread.currentActivityThread(), reads that object's mActivities map, and takes the
 * activity field of each record. The list follows the map's value order.
 */
package com.bokecc.basic.utils.stack;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activities the process currently holds, read from the framework's ActivityThread.
 */
public class ActivityStack {

    public static List<Activity> getActivities() throws ReflectUtils.ReflectException {
        Object activityThread = ReflectUtils.invokeStatic("android.app.ActivityThread", "currentActivityThread");
        // A null thread becomes a ReflectException, so callers handle one failure type.
        if (activityThread == null) {
            throw new ReflectUtils.ReflectException("no ActivityThread", null);
        }
        Object records = ReflectUtils.getField(activityThread, "mActivities");
        List<Activity> activities = new ArrayList<>();
        // If mActivities is not a Map, the result is an empty list rather than an error.
        if (records instanceof Map) {
            for (Object record : ((Map<?, ?>) records).values()) {
                Object activity = ReflectUtils.getField(record, "activity");
                // Records whose activity is null or not an Activity are skipped.
                if (activity instanceof Activity) {
                    activities.add((Activity) activity);
                }
            }
        }
        return activities;
    }
}
