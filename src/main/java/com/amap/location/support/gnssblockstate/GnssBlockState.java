package com.amap.location.support.gnssblockstate;

/** Whether the GNSS signal is blocked: 1 = blocked, anything else = not blocked. */
public class GnssBlockState {
    private static volatile int gnssBlockState;

    public static int getGnssBlockState() {
        return gnssBlockState;
    }

    public static void setGnssBlockState(int state) {
        gnssBlockState = state;
    }
}
