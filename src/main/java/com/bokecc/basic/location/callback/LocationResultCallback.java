package com.bokecc.basic.location.callback;

/**
 * Told how a location request ended: 0 with a fix, otherwise the error code of LocationData.
 */
public interface LocationResultCallback {

    void onLocationResult(int stat);
}
