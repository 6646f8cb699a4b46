package com.amap.location.support.common;

/**
 * A broadcast to listen for: its action, the extras to read (null or empty keys are not read) and
 * the permission a sender must hold (null for none).
 */
public interface IBroadcastListener {
    String getAction();

    String getStringExtraKey();

    String getLongExtraKey();

    String getBooleanExtraKey();

    String getBroadcastPermission();

    void onReceive(String action, String stringExtra, long longExtra, boolean booleanExtra);
}
