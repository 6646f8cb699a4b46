/*
 * Stand-in for the host's signal manager over the device's GNSS receiver and phone radio (hardware
 * that no test machine has). It delivers the fixes and satellite counts it is given to the registered
 * listeners, each on the looper it registered with, and reports the radio and phone state it is set to.
 */
package com.amap.location.stub;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.IPhoneStat;
import com.amap.location.support.signal.ISignalManager;
import com.amap.location.support.signal.ITelephony;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.support.signal.gnss.IGnss;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInSignalManager implements ISignalManager, IGnss, ITelephony, IPhoneStat {
    private final Map<AmapLocationListener, AmapHandler> locationListeners = new LinkedHashMap<>();
    private final Map<AmapSatelliteStatusListener, AmapHandler> satelliteListeners = new LinkedHashMap<>();
    private volatile int networkType;
    private volatile String networkOperator;
    private volatile boolean locationDim;

    /** Posts the fix to every location listener on its looper. */
    public void deliverLocation(final AmapLocation location) {
        for (final Map.Entry<AmapLocationListener, AmapHandler> e : entries(locationListeners)) {
            e.getValue().post(() -> {
                if (isRegistered(locationListeners, e.getKey())) {
                    e.getKey().onLocationChanged(location);
                }
            });
        }
    }

    /** Posts a report of count satellites (average SNR 0) to every satellite listener on its looper. */
    public void deliverSatellites(final int count) {
        final List<AmapSatellite> satellites = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            satellites.add(new AmapSatellite());
        }
        for (final Map.Entry<AmapSatelliteStatusListener, AmapHandler> e : entries(satelliteListeners)) {
            e.getValue().post(() -> {
                if (isRegistered(satelliteListeners, e.getKey())) {
                    e.getKey().onSatelliteChanged(count, 0f, satellites);
                }
            });
        }
    }

    /** True while any location or satellite listener is registered. */
    public synchronized boolean hasListeners() {
        return !locationListeners.isEmpty() || !satelliteListeners.isEmpty();
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public void setLocationDim(boolean locationDim) {
        this.locationDim = locationDim;
    }

    private synchronized <K> List<Map.Entry<K, AmapHandler>> entries(Map<K, AmapHandler> map) {
        return new ArrayList<>(map.entrySet());
    }

    private synchronized boolean isRegistered(Map<?, AmapHandler> map, Object listener) {
        return map.containsKey(listener);
    }

    private static AmapHandler handlerOn(AmapLooper looper) {
        return AmapContext.getHandlerThreadManager().createHandler(looper, null);
    }

    @Override
    public IGnss getGnss() {
        return this;
    }

    @Override
    public ITelephony getTelephony() {
        return this;
    }

    @Override
    public IPhoneStat getPhoneStat() {
        return this;
    }

    @Override
    public synchronized void requestPassiveUpdates(AmapLocationListener listener, AmapLooper looper) {
        locationListeners.put(listener, handlerOn(looper));
    }

    @Override
    public synchronized void removePassiveUpdates(AmapLocationListener listener) {
        locationListeners.remove(listener);
    }

    @Override
    public synchronized void registerSatelliteStatusCallback(AmapSatelliteStatusListener listener, AmapLooper looper) {
        satelliteListeners.put(listener, handlerOn(looper));
    }

    @Override
    public synchronized void unregisterSatelliteStatusCallback(AmapSatelliteStatusListener listener) {
        satelliteListeners.remove(listener);
    }

    @Override
    public int getNetworkType() {
        return networkType;
    }

    @Override
    public String getNetworkOperator() {
        return networkOperator;
    }

    @Override
    public boolean isLocationDim() {
        return locationDim;
    }
}
