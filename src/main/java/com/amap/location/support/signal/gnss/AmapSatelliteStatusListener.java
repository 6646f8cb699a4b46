package com.amap.location.support.signal.gnss;

import com.amap.location.support.bean.gnss.AmapSatellite;

import java.util.List;

/** Receives the GNSS receiver's status and satellite reports. */
public interface AmapSatelliteStatusListener {
    void onStarted();

    void onStopped();

    void onFirstFix(int ttffMillis);

    void onSatelliteChanged(int count, float averageSnr, List<AmapSatellite> satellites);
}
