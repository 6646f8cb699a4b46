package com.amap.location.signal.gnss;

import android.os.SystemClock;

import com.amap.location.signal.SignalModule;
import com.amap.location.support.handler.AmapLooper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Follows whether the GNSS signal is normal or weak. The state always follows onSignalWeak and
 * onSignalNormal; the change count and the recent states cover the active period that start()
 * begins and stop() ends. Its calls arrive on the collector's looper.
 */
public class GnssStateTracker {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_WEAK = 1;

    private final int historySize;
    private final LinkedList<Integer> recentStates = new LinkedList<>();
    private int state = STATE_NORMAL;
    private long stateTime = SystemClock.elapsedRealtime();
    private int stateChanges;
    private boolean started;

    public static class TrackerState {
        public final int state;
        /** elapsedRealtime when this state began, or when the active period began if later. */
        public final long stateTime;

        TrackerState(int state, long stateTime) {
            this.state = state;
            this.stateTime = stateTime;
        }
    }

    public GnssStateTracker(SignalModule.Config config, AmapLooper looper) {
        this.historySize = config.historySize;
    }

    public synchronized void start() {
        started = true;
        stateChanges = 0;
        recentStates.clear();
        stateTime = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() {
        started = false;
    }

    public void onSignalWeak() {
        setState(STATE_WEAK);
    }

    public void onSignalNormal() {
        setState(STATE_NORMAL);
    }

    private synchronized void setState(int newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        stateTime = SystemClock.elapsedRealtime();
        if (started) {
            stateChanges++;
            recentStates.add(newState);
            if (recentStates.size() > historySize) {
                recentStates.removeFirst();
            }
        }
    }

    public synchronized TrackerState getState() {
        return new TrackerState(state, stateTime);
    }

    /** The states entered in this active period, oldest first, at most the config's history size. */
    public synchronized List<Integer> getRecentStates() {
        return new ArrayList<>(recentStates);
    }

    public synchronized int getStateChanges() {
        return stateChanges;
    }
}
