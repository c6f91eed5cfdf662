package com.bokecc.basic.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps decoded bitmaps in memory up to a size in bytes, dropping the least recently used.
 */
public class ImageCache extends LruCache<String, Bitmap> {

    public ImageCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
