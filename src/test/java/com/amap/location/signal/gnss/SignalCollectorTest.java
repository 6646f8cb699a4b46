/*
 * Exercises SignalCollector on Robolectric's main looper. setUp puts a signal manager the test
 * controls into AmapContext, then builds a collector whose callback appends each accepted fix's
 * record and each satellite count to lists, and starts it. Tests push fixes and counts through
 * that manager and idle the looper so that posted work runs. Virtual time moves only through
 * idleFor, so SystemClock values can be compared exactly with state and snapshot times.
 */
package com.amap.location.signal.gnss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.amap.location.handler.HandlerLooper;
import com.amap.location.handler.HandlerWrapper;
import com.amap.location.signal.SignalModule;
import com.amap.location.signal.records.SignalRecorder.SignalRecord;
import com.amap.location.stub.StandInSignalManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.gnssblockstate.GnssBlockState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignalCollectorTest {
    /**
     * Registered as AmapContext's signal manager, so the collector's listeners end up here and the
     * deliver calls reach them.
     */
    private final StandInSignalManager signals = new StandInSignalManager();
    /**
     * Index n holds the record of the n-th fix the collector accepted.
     */
    private final List<SignalRecord> records = new ArrayList<>();
    private final List<Integer> satellites = new ArrayList<>();
    private SignalCollector collector;

    @Before
    public void setUp() {
        AmapContext.setContext(RuntimeEnvironment.getApplication());
        AmapContext.setSignalManager(signals);
        AmapContext.setHandlerThreadManager(HandlerWrapper::new);
        // GnssBlockState is process-wide, so it is reset to 0 here and in tearDown; the drop test
        // sets it to 1.
        GnssBlockState.setGnssBlockState(0);
        signals.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        signals.setNetworkOperator("46000");
        collector = new SignalCollector(new SignalModule.Config(), new SignalCollector.SignalCallback() {
            public void onLocation(AmapLocation location, SignalRecord record) {
                records.add(record);
            }

            public void onSatellites(int count, float snr, List<AmapSatellite> list) {
                satellites.add(count);
            }
        }, new HandlerLooper(Looper.getMainLooper()));
        collector.start();
    }

    @After
    public void tearDown() {
        GnssBlockState.setGnssBlockState(0);
    }

    /**
     * Sets only provider, position and accuracy; the drop test changes one of these at a time.
     */
    private static AmapLocation fix(String provider, double lat, double lon, float accuracy) {
        AmapLocation l = new AmapLocation(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        return l;
    }

    /**
     * idle() runs posted work without advancing the clock, so elapsedRealtime read before a
     * delivery still holds after it.
     */
    private void run(Runnable deliver) {
        deliver.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptedFixCarriesTrackerAndSnapshotState() {
        AmapLocation first = fix("gps", 39.9, 116.4, 10);
        run(() -> signals.deliverLocation(first));
        SignalRecord r = records.get(0);
        assertSame(first, r.location);
        assertEquals(GnssStateTracker.STATE_NORMAL, r.state);
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, r.networkType);
        assertEquals("46000", r.networkOperator);
        assertEquals("46000", r.snapshot.networkOperator);
        assertEquals(1, r.snapshotHistory.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Counts 3 and 2 move the tracker to STATE_WEAK and 8 brings it back to STATE_NORMAL,
        // giving the two state changes asserted below.
        run(() -> signals.deliverSatellites(3));
        run(() -> signals.deliverSatellites(2));
        signals.setNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        run(() -> signals.deliverSatellites(8));
        // run() does not move time, so this equals the moment of the switch back to normal, which
        // stateTime must match.
        long normalAgain = SystemClock.elapsedRealtime();
        run(() -> signals.deliverLocation(fix("gps", 39.9, 116.4, 10)));
        assertEquals(List.of(3, 2, 8), satellites);
        r = records.get(1);
        assertEquals(GnssStateTracker.STATE_NORMAL, r.state);
        assertEquals(List.of(GnssStateTracker.STATE_WEAK, GnssStateTracker.STATE_NORMAL), r.recentStates);
        assertEquals(2, r.stateChanges);
        assertEquals(normalAgain, r.stateTime);
        assertEquals(TelephonyManager.NETWORK_TYPE_NR, r.networkType);
        assertEquals(TelephonyManager.NETWORK_TYPE_NR, r.snapshot.networkType);
        // Three snapshots exist after twenty virtual seconds and one network type change.
        assertEquals(3, r.snapshotHistory.size());
    }

    /**
     * The first six fixes each differ from a good one in a single field: provider, subtype,
     * position 0,0, latitude 91, longitude 181 and accuracy 0. A blocked state and a dimmed
     * location then each drop an otherwise good fix.
     */
    @Test
    public void dropsFixesThatAreNotUsableGpsFixes() {
        AmapLocation sub768 = fix("gps", 39.9, 116.4, 10);
        sub768.setSubType(768);
        for (AmapLocation l : new AmapLocation[] {fix("network", 39.9, 116.4, 10), sub768, fix("gps", 0, 0, 10),
                fix("gps", 91, 116.4, 10), fix("gps", 39.9, 181, 10), fix("gps", 39.9, 116.4, 0)}) {
            run(() -> signals.deliverLocation(l));
        }
        GnssBlockState.setGnssBlockState(1);
        run(() -> signals.deliverLocation(fix("gps", 39.9, 116.4, 10)));
        GnssBlockState.setGnssBlockState(0);
        signals.setLocationDim(true);
        run(() -> signals.deliverLocation(fix("gps", 39.9, 116.4, 10)));
        assertTrue(records.isEmpty());
        signals.setLocationDim(false);
        // The same fix is accepted once dimming is off, so the earlier drops came only from the
        // changed field or flag.
        run(() -> signals.deliverLocation(fix("gps", 39.9, 116.4, 10)));
        assertEquals(1, records.size());
    }

    @Test
    public void idleTimeoutStopsComponentsAndStopUnregisters() {
        long start = SystemClock.elapsedRealtime();
        run(() -> signals.deliverLocation(fix("gps", 39.9, 116.4, 10)));
        // Ninety seconds without a fix trip the idle timeout, so the next fix restarts the tracker
        // and the snapshots.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        long restart = SystemClock.elapsedRealtime();
        run(() -> signals.deliverLocation(fix("gps", 39.9, 116.4, 10)));
        SignalRecord r = records.get(1);
        assertEquals(restart, r.stateTime);
        List<SignalSnapshotter.Snapshot> history = r.snapshotHistory;
        assertEquals(restart, history.get(history.size() - 1).time);
        // No snapshot falls between 30 seconds after the first fix and the restart.
        assertTrue(history.get(history.size() - 2).time <= start + 30000);

        // With no listeners left, the satellite count delivered next never reaches the callback.
        collector.stop();
        assertFalse(signals.hasListeners());
        run(() -> signals.deliverSatellites(2));
        assertTrue(satellites.isEmpty());
        // stop also stopped the components: a fix after a new start restarts the tracker
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        collector.start();
        run(() -> signals.deliverLocation(fix("gps", 39.9, 116.4, 10)));
        // stateTime equals the current time, so stop() also stopped the tracker.
        assertEquals(SystemClock.elapsedRealtime(), records.get(2).stateTime);
    }
}
