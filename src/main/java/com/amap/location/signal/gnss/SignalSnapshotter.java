package com.amap.location.signal.gnss;

import android.os.SystemClock;

import com.amap.location.signal.SignalModule;
import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.ITelephony;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * While started, snapshots the radio's network type and operator on the looper: once at start and
 * then every config interval. Keeps the latest snapshot and the recent ones across stops.
 */
public class SignalSnapshotter {
    private final long interval;
    private final int historySize;
    private final AmapHandler handler;
    private final LinkedList<Snapshot> history = new LinkedList<>();
    private boolean started;

    public static class Snapshot {
        public final long time;
        public final int networkType;
        public final String networkOperator;

        Snapshot(long time, int networkType, String networkOperator) {
            this.time = time;
            this.networkType = networkType;
            this.networkOperator = networkOperator;
        }

        @Override
        public String toString() {
            return "Snapshot(" + time + ", type " + networkType + ", " + networkOperator + ")";
        }
    }

    private final Runnable snapshotTask = new Runnable() {
        @Override
        public void run() {
            takeSnapshot();
            handler.postDelayed(this, interval);
        }
    };

    public SignalSnapshotter(SignalModule.Config config, AmapLooper looper) {
        this.interval = config.snapshotInterval;
        this.historySize = config.historySize;
        this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
    }

    /** Takes a snapshot now and schedules the next ones; does nothing if already started. */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        snapshotTask.run();
    }

    public synchronized void stop() {
        started = false;
        handler.removeCallbacks(snapshotTask);
    }

    private synchronized void takeSnapshot() {
        ITelephony telephony = AmapContext.getSignalManager().getTelephony();
        history.add(new Snapshot(SystemClock.elapsedRealtime(), telephony.getNetworkType(),
                telephony.getNetworkOperator()));
        if (history.size() > historySize) {
            history.removeFirst();
        }
    }

    /** The latest snapshot, or null before the first. */
    public synchronized Snapshot getSnapshot() {
        return history.peekLast();
    }

    /** The recent snapshots, oldest first, at most the config's history size. */
    public synchronized List<Snapshot> getSnapshotHistory() {
        return new ArrayList<>(history);
    }
}
