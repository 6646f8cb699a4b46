package com.amap.location.signal.records;

import com.amap.location.signal.gnss.SignalSnapshotter;
import com.amap.location.support.bean.location.AmapLocation;

import java.util.List;

public class SignalRecorder {
    /** One accepted fix with the signal picture at the moment it arrived. */
    public static class SignalRecord {
        public AmapLocation location;
        /** GnssStateTracker.STATE_NORMAL or STATE_WEAK. */
        public int state;
        public List<Integer> recentStates;
        public int stateChanges;
        /** elapsedRealtime when the current state began. */
        public long stateTime;
        public byte networkType;
        public String networkOperator;
        public SignalSnapshotter.Snapshot snapshot;
        public List<SignalSnapshotter.Snapshot> snapshotHistory;
    }
}
