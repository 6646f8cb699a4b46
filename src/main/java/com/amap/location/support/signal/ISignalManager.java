package com.amap.location.support.signal;

import com.amap.location.support.signal.gnss.IGnss;

/** The device signals the layer reads; the host supplies it through AmapContext. */
public interface ISignalManager {
    IGnss getGnss();

    ITelephony getTelephony();

    IPhoneStat getPhoneStat();
}
