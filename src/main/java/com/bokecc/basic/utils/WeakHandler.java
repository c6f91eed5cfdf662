package com.bokecc.basic.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner (an activity, fragment or controller) weakly, so queued messages
 * don't keep a closed screen alive. Subclasses read the owner with getOwner(), which is null once
 * it is gone.
 */
public class WeakHandler<T> extends Handler {

    private final WeakReference<T> ownerRef;

    public WeakHandler(T owner) {
        super();
        ownerRef = new WeakReference<>(owner);
    }

    public T getOwner() {
        return ownerRef.get();
    }
}
