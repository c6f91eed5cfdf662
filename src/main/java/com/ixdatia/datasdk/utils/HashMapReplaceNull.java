/*
 * Stores "" instead of null on put; the unchecked cast suits value types such as Object or String.
 */
package com.ixdatia.datasdk.utils;

import java.util.HashMap;

/**
 *   空值用""替代
 */
public class HashMapReplaceNull<K, V> extends HashMap<K, V> {

    @Override
    public V put(K key, V value) {
        if (value != null) {
            return super.put(key, value);
        } else {
            return super.put(key, (V) "");
        }
    }
}
