package com.bokecc.dance;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder, the device's part of the host's "location" step: as a geocoding service would, it
 * names the city and district of a fix near one of a few places (within about 30 km), and no place elsewhere.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    /** Latitude, longitude, city, district. */
    private static final Object[][] PLACES = {
            {39.90, 116.40, "北京市", "东城区"},
            {31.23, 121.47, "上海市", "黄浦区"},
            {30.25, 120.15, "杭州市", "西湖区"},
            {23.13, 113.26, "广州市", "越秀区"},
            {30.66, 104.06, "成都市", "青羊区"},
    };

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Object[] place : PLACES) {
            if (found.size() < maxResults && Math.abs((double) place[0] - latitude) < 0.3 && Math.abs((double) place[1] - longitude) < 0.3) {
                Address a = new Address(Locale.CHINA);
                a.setLatitude(latitude);
                a.setLongitude(longitude);
                a.setLocality((String) place[2]);
                a.setSubLocality((String) place[3]);
                found.add(a);
            }
        }
        return found;
    }
}
