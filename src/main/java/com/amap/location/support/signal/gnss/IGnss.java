package com.amap.location.support.signal.gnss;

import com.amap.location.support.handler.AmapLooper;

/** The GNSS receiver: listeners get their calls on the looper they register with. */
public interface IGnss {
    void requestPassiveUpdates(AmapLocationListener listener, AmapLooper looper);

    void removePassiveUpdates(AmapLocationListener listener);

    void registerSatelliteStatusCallback(AmapSatelliteStatusListener listener, AmapLooper looper);

    void unregisterSatelliteStatusCallback(AmapSatelliteStatusListener listener);
}
