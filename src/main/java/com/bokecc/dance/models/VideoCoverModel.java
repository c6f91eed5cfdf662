/*
 * Holds a cover bitmap with its time and selection type.
 */
package com.bokecc.dance.models;

import android.graphics.Bitmap;

public class VideoCoverModel {

    public Bitmap bitmap;

    public long time = 0L;

    public int seletetype = 0;

}
