package com.amap.location.signal;

/** The signal module's settings. */
public class SignalModule {
    public static class Config {
        /** How often SignalSnapshotter snapshots the radio while started, in ms. */
        public long snapshotInterval = 10000L;
        /** How many recent states and snapshots are kept. */
        public int historySize = 10;
    }
}
