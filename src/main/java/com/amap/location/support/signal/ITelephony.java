package com.amap.location.support.signal;

/** The phone radio. */
public interface ITelephony {
    /** A TelephonyManager.NETWORK_TYPE_* value. */
    int getNetworkType();

    /** MCC+MNC of the registered network. */
    String getNetworkOperator();
}
