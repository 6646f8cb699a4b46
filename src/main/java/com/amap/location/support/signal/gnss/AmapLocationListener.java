package com.amap.location.support.signal.gnss;

import com.amap.location.support.bean.location.AmapLocation;

/** Receives location fixes; the name says who listens, filterMock asks that mock fixes be left out. */
public abstract class AmapLocationListener {
    private final String name;
    private volatile boolean filterMock;

    public AmapLocationListener(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setFilterMock(boolean filterMock) {
        this.filterMock = filterMock;
    }

    public abstract void onLocationChanged(AmapLocation location);

    public abstract void onProviderDisabled(String provider);

    public abstract void onProviderEnabled(String provider);

    public abstract void onStatusChanged(String provider, int status);
}
