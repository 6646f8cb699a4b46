/*
 * Collects GPS fixes together with signal context. start registers passive location updates and
 * satellite status on the given looper. Each GPS fix that passes the block-state, subtype, dim and
 * LocationFilter checks rearms a 30 s timeout and lazily starts the state tracker and snapshotter.
 * The fix then goes to the callback with a SignalRecord built from those components and the
 * telephony state. Satellite updates set the tracker's weak or normal signal state and are
 * forwarded to the callback. When no fix is accepted for 30 s, or stop is called, finish stops the
 * two components, and the next accepted fix starts them again.
 */
package com.amap.location.signal.gnss;

import com.amap.location.signal.SignalModule;
import com.amap.location.signal.filter.LocationFilter;
import com.amap.location.signal.records.SignalRecorder.SignalRecord;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.gnssblockstate.GnssBlockState;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;

import java.util.List;

public class SignalCollector {
    private SignalCallback callback;
    private AmapHandler handler;
    /**
     * Last reported weak-signal state. It starts false, so only a first count below four produces
     * a change.
     */
    private boolean lowSatellites;
    private AmapLooper looper;
    /**
     * Written under lock in start and stop, but read without it by the listener, which drops fixes
     * while it is false.
     */
    private boolean running;
    private SignalSnapshotter snapshotter;
    private GnssStateTracker tracker;
    private final Object lock = new Object();
    /**
     * True while the tracker and snapshotter are running; startComponents sets it and finish
     * clears it.
     */
    private boolean started = false;
    private AmapLocationListener locationListener = new AmapLocationListener("collection") {
        @Override
        public void onLocationChanged(AmapLocation location) {
            // Only fixes from the gps provider count. These checks run before any work, so a
            // rejected fix neither extends the timeout nor starts the components.
            if (location == null || !"gps".equals(location.getProvider())) {
                return;
            }
            if (!SignalCollector.this.running) {
                return;
            }
            int blockState = GnssBlockState.getGnssBlockState();
            // A fix is dropped when the block state is 1, when its subtype is 768, or when the
            // phone reports location dim. The block state and dim flag are read once per fix.
            boolean blocked = blockState == 1;
            boolean isLocationDim = AmapContext.getSignalManager().getPhoneStat().isLocationDim();
            if (blocked) {
                return;
            }
            if (location.getSubType() == 768) {
                return;
            }
            if (isLocationDim) {
                return;
            }
            try {
                if (LocationFilter.accept(location)) {
                    // Each accepted fix pushes back the 30 s timeout that stops the components
                    if (SignalCollector.this.handler != null) {
                        SignalCollector.this.handler.removeCallbacks(SignalCollector.this.timeoutTask);
                        SignalCollector.this.handler.postDelayed(SignalCollector.this.timeoutTask, 30000L);
                    }
                    SignalCollector.this.startComponents();
                    if (SignalCollector.this.callback != null) {
                        // The record captures the tracker and snapshotter state as of this fix,
                        // after startComponents, so on the first fix after a finish both have only
                        // just started.
                        GnssStateTracker.TrackerState trackerState = SignalCollector.this.tracker.getState();
                        SignalRecord signalRecord = new SignalRecord();
                        signalRecord.location = location;
                        signalRecord.state = trackerState.state;
                        signalRecord.recentStates = SignalCollector.this.tracker.getRecentStates();
                        signalRecord.stateChanges = SignalCollector.this.tracker.getStateChanges();
                        signalRecord.stateTime = trackerState.stateTime;
                        // The network type is narrowed to a byte, which keeps its low eight bits.
                        signalRecord.networkType = (byte) AmapContext.getSignalManager().getTelephony().getNetworkType();
                        signalRecord.networkOperator = AmapContext.getSignalManager().getTelephony().getNetworkOperator();
                        signalRecord.snapshot = SignalCollector.this.snapshotter.getSnapshot();
                        signalRecord.snapshotHistory = SignalCollector.this.snapshotter.getSnapshotHistory();
                        SignalCollector.this.callback.onLocation(location, signalRecord);
                    }
                }
            } catch (Throwable th) {
                ALLog.e("SignalWrapper", th);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status) {
        }
    };
    private AmapSatelliteStatusListener satelliteListener = new AmapSatelliteStatusListener() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onFirstFix(int ttffMillis) {
        }

        @Override
        public void onSatelliteChanged(int count, float averageSnr, List<AmapSatellite> satellites) {
            // The count updates the tracker even when no callback is set.
            SignalCollector.this.onSatelliteCount(count);
            if (SignalCollector.this.callback != null) {
                SignalCollector.this.callback.onSatellites(count, averageSnr, satellites);
            }
        }
    };
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            SignalCollector.this.finish();
        }
    };

    public interface SignalCallback {
        void onLocation(AmapLocation amapLocation, SignalRecord signalRecord);

        void onSatellites(int count, float averageSnr, List<AmapSatellite> satellites);
    }

    /**
     * The handler, tracker and snapshotter all use the given looper, so the timeout and listener
     * callbacks run on that looper's thread.
     */
    public SignalCollector(SignalModule.Config config, SignalCallback signalCallback, AmapLooper amapLooper) {
        this.looper = amapLooper;
        this.handler = AmapContext.getHandlerThreadManager().createHandler(this.looper, null);
        this.callback = signalCallback;
        this.tracker = new GnssStateTracker(config, this.looper);
        this.snapshotter = new SignalSnapshotter(config, this.looper);
    }

    /**
     * Registers both listeners on the looper. Registration errors are logged, and running stays
     * true.
     */
    public void start() {
        synchronized (this.lock) {
            this.running = true;
            try {
                this.locationListener.setFilterMock(true);
                AmapContext.getSignalManager().getGnss().requestPassiveUpdates(this.locationListener, this.looper);
                AmapContext.getSignalManager().getGnss().registerSatelliteStatusCallback(this.satelliteListener, this.looper);
            } catch (Throwable th) {
                ALLog.e("SignalWrapper", th);
            }
        }
    }

    /**
     * Can be called repeatedly. Components are stopped only if they were started since the last
     * finish. The timeout runs this on the handler's looper without the lock; stop runs it too.
     */
    public void finish() {
        if (this.started) {
            this.snapshotter.stop();
            this.tracker.stop();
        }
        this.started = false;
    }

    public void stop() {
        synchronized (this.lock) {
            this.running = false;
            try {
                AmapContext.getSignalManager().getGnss().unregisterSatelliteStatusCallback(this.satelliteListener);
                AmapContext.getSignalManager().getGnss().removePassiveUpdates(this.locationListener);
                if (this.handler != null) {
                    this.handler.removeCallbacks(this.timeoutTask);
                }
            } catch (SecurityException e) {
                ALLog.d(e);
            } catch (Throwable th) {
                ALLog.e("SignalWrapper", th);
            }
            // The cancelled timeout would have stopped the components, so stop does it.
            finish();
        }
    }

    /**
     * Idempotent: the first accepted fix after a finish starts both components, and later fixes
     * return at once.
     */
    private void startComponents() {
        if (this.started) {
            return;
        }
        this.tracker.start();
        this.snapshotter.start();
        this.started = true;
    }

    // Fewer than four satellites counts as a weak signal
    private void onSatelliteCount(int count) {
        // For example, counts 5, 3, 2, 6 call onSignalWeak at 3 and onSignalNormal at 6, while 2
        // changes nothing.
        boolean low = count < 4;
        if (this.lowSatellites != low) {
            this.lowSatellites = low;
            if (this.lowSatellites) {
                this.tracker.onSignalWeak();
            } else {
                this.tracker.onSignalNormal();
            }
        }
    }
}
