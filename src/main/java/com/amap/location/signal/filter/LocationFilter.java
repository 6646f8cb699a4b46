package com.amap.location.signal.filter;

import com.amap.location.support.bean.location.AmapLocation;

public class LocationFilter {
    /** A valid fix: latitude and longitude in range and not both 0, accuracy above 0. */
    public static boolean accept(AmapLocation location) {
        if (location == null) {
            return false;
        }
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        return lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180 && !(lat == 0 && lon == 0)
                && location.getAccuracy() > 0;
    }
}
