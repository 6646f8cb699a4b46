package com.amap.location.support.bean.gnss;

/** One satellite of a satellite status report; its fields are read by no caller of this layer. */
public class AmapSatellite {
}
