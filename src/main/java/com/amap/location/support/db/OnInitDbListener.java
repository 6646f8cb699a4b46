package com.amap.location.support.db;

/** Schema callbacks, run while the database opens; SQL may go through the helper from them. */
public interface OnInitDbListener {
    void onCreate();

    void onUpgrade(int oldVersion, int newVersion);

    void onDowngrade(int oldVersion, int newVersion);
}
