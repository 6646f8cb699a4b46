package com.amap.location.support.signal;

/** The phone's state as it bears on locating. */
public interface IPhoneStat {
    /** True while the phone dims location (fixes are then not to be used). */
    boolean isLocationDim();
}
