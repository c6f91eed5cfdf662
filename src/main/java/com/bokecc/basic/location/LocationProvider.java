/*
 * Fills a shared LocationData with one location fix and reports the result through
 * LocationResultCallback. startLocation checks permission, picks the network provider before GPS,
 * reports the last known fix at once, then asks for a single fresh update on the main looper. Each
 * fix goes through onFix: it stores the coordinates, then reverse-geocodes on a worker thread. The
 * result is posted back to the main thread, which writes city and addr and calls finish. So the
 * callback can fire twice for one request, once for the cached fix and once for the fresh one. The
 * latest field lets a slow geocode of an older fix be dropped.
 */
package com.bokecc.basic.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.bokecc.basic.location.callback.LocationResultCallback;
import com.bokecc.basic.utils.LogUtils;

import java.util.List;
import java.util.Locale;

/**
 * Gets one location fix from the system's location providers and keeps it in a LocationData:
 * coordinates, and the district (addr) and city when the geocoder can name them.
 */
public class LocationProvider {

    /**
     * Passed to the callback and stored in data.errorcode when a fix was recorded.
     */
    public static final int OK = 0;
    /** Location services are switched off. */
    public static final int ERROR_DISABLED = 4;
    /** The app may not read the location. */
    public static final int ERROR_NO_PERMISSION = 12;

    private final Context context;
    private final LocationManager manager;
    private final LocationData data;
    /**
     * Geocoder results are posted through this handler, so LocationData and the callback are only
     * touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationResultCallback callback;
    private LocationListener listener;
    /**
     * The fix most recently passed to onFix, compared by reference when a geocode result arrives.
     */
    private Location latest;

    public LocationProvider(Context context, LocationData data) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        this.data = data;
    }

    public void setLocationCallback(LocationResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Asks for a fix: the last known one is used at once, and a fresh one updates it when it comes.
     */
    public void startLocation() {
        // Either fine or coarse permission is enough here; only when both are missing does the
        // request fail.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            finish(ERROR_NO_PERMISSION);
            return;
        }
        String provider = null;
        // Network location is preferred; GPS is tried only if the network provider is off. A null
        // manager counts as no provider, which gives ERROR_DISABLED.
        if (manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        if (provider == null) {
            finish(ERROR_DISABLED);
            return;
        }
        try {
            // A cached fix, if there is one, is reported at once, before the fresh request is
            // made.
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                onFix(last);
            }
            // Drops any listener left from an earlier call, so a repeated startLocation does not
            // leave two update requests running.
            stopLocation();
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Unregisters before handling the fix, so no further updates reach this
                    // listener.
                    stopLocation();
                    onFix(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Requests one update, delivered on the main looper. A SecurityException here or from
            // getLastKnownLocation is reported as ERROR_NO_PERMISSION.
            manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            finish(ERROR_NO_PERMISSION);
        }
    }

    public void stopLocation() {
        if (listener != null && manager != null) {
            manager.removeUpdates(listener);
        }
        listener = null;
    }

    private void onFix(final Location location) {
        // Latitude and longitude are stored right away, so the data has coordinates even if
        // geocoding fails.
        latest = location;
        data.lat = location.getLatitude();
        data.lon = location.getLongitude();
        if (!Geocoder.isPresent()) {
            // With no geocoder on the device, the fix is reported with coordinates only; city and
            // addr keep their earlier values.
            finish(OK);
            return;
        }
        // The geocoder may ask a server, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address result = null;
                try {
                    // Asks for at most one address, in the China locale. Any exception leaves
                    // result null, and the fix is still reported as OK.
                    List<Address> list = new Geocoder(context, Locale.CHINA)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        result = list.get(0);
                    }
                } catch (Exception e) {
                    LogUtils.printException(e);
                }
                final Address address = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result for a fix that has since been replaced is discarded, so an
                        // older geocode cannot overwrite the newer fix's place names. finish(OK)
                        // is still called either way.
                        if (address != null && location == latest) {
                            data.city = address.getLocality();
                            // addr takes the sub-locality (district) when present, otherwise the
                            // city name.
                            data.addr = address.getSubLocality() != null ? address.getSubLocality() : address.getLocality();
                        }
                        finish(OK);
                    }
                });
            }
        }).start();
    }

    /**
     * The code is written to data.errorcode before the callback runs, so a callback reading the
     * data sees the same code. With no callback set, only the data is updated.
     */
    private void finish(int stat) {
        data.errorcode = stat;
        if (callback != null) {
            callback.onLocationResult(stat);
        }
    }
}
