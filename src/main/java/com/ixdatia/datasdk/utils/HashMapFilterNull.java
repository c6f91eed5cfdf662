/*
 * Ignores put calls with a null value, leaving any existing entry for that key untouched and
 * returning null.
 */
package com.ixdatia.datasdk.utils;

import java.util.HashMap;

/**
 *   空值不上传
 */
public class HashMapFilterNull<K, V> extends HashMap<K, V> {

    @Override
    public V put(K key, V value) {
        if (value != null) {
            return super.put(key, value);
        } else {
            return null;
        }
    }

}
