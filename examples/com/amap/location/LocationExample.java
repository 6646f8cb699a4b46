/*
 * Runs once under Robolectric each adapter that the location layer takes from its host, and prints
 * what each returns. It first hands AmapContext the application, a signal manager whose readings
 * the test sets itself, and a handler factory. It then exercises, in turn, a SQLite helper, a
 * handler wrapper on the main looper, platform status with a broadcast receiver, a key-value store
 * and a signal collector. Work posted to the main looper runs only when the test idles it, which
 * is why idle follows the sent message, the broadcast and the delivered location.
 */
package com.amap.location;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.amap.location.database.helper.LocationDbHelper;
import com.amap.location.handler.HandlerLooper;
import com.amap.location.handler.HandlerWrapper;
import com.amap.location.platform.PhonePlatformStatus;
import com.amap.location.signal.SignalModule;
import com.amap.location.signal.gnss.SignalCollector;
import com.amap.location.signal.records.SignalRecorder.SignalRecord;
import com.amap.location.storage.LocationKeyValueStore;
import com.amap.location.stub.StandInSignalManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.common.IBroadcastListener;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.db.OnInitDbListener;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's part: hands the layer its context, signals and handlers, then runs each adapter once. */
@RunWith(RobolectricTestRunner.class)
public class LocationExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInSignalManager signals = new StandInSignalManager();
        AmapContext.setContext(app);
        AmapContext.setSignalManager(signals);
        // The constructor reference is the factory AmapContext keeps for making handlers.
        AmapContext.setHandlerThreadManager(HandlerWrapper::new);
        // Wraps the main looper, so the handler and the collector post there, and idle runs their
        // work.
        HandlerLooper main = new HandlerLooper(Looper.getMainLooper());

        // 1. SQLite helper
        LocationDbHelper db = new LocationDbHelper("example.db", 1);
        // The table is created in onCreate; the upgrade and downgrade hooks are left empty, which
        // is enough at version 1.
        db.initDb(new OnInitDbListener() {
            public void onCreate() {
                db.createTable("create table fix (id integer primary key, provider text)");
            }

            public void onUpgrade(int from, int to) {
            }

            public void onDowngrade(int from, int to) {
            }
        });
        AmapContentValues values = new AmapContentValues();
        // Only provider is set, so the integer primary key column takes the row id SQLite assigns,
        // and insert returns it.
        values.mValues.put("provider", "gps");
        long id = db.insert("fix", values);
        IAmapCursor cursor = db.query("fix", null, null, null, null, null);
        // moveToFirst moves the cursor onto the single row; column 1 is provider because id is
        // column 0 of the table.
        cursor.moveToFirst();
        System.out.println("db: inserted row " + id + ", read back provider=" + cursor.getString(1) + ", count="
                + db.getTotalCount("fix"));
        // The cursor is closed before the helper that opened it.
        cursor.close();
        db.close();

        // 2. Handler adapter
        HandlerWrapper handler = new HandlerWrapper(main,
                (what, arg1, arg2, obj) -> System.out.println("handler: message what=" + what + " arg1=" + arg1
                        + " arg2=" + arg2 + " obj=" + obj));
        // Prints what sendMessage returns; the callback's own line appears only after the looper
        // is idled next.
        System.out.println("handler: sendMessage returned " + handler.sendMessage(7, 1, 2, "hello"));
        shadowOf(Looper.getMainLooper()).idle();

        // 3. Platform status
        PhonePlatformStatus status = new PhonePlatformStatus();
        // Robolectric's device reports no free blocks and no battery property unless a test sets them.
        System.out.println("platform: elapsedRealtime=" + status.getElapsedRealtime() + " internal free="
                + status.getSystemAvailableSpace() + " battery=" + status.getBatteryPropertyCapacity());
        // Only the string extra key is named; the long, boolean and permission getters return
        // null.
        IBroadcastListener listener = new IBroadcastListener() {
            public String getAction() { return "com.amap.location.EXAMPLE"; }
            public String getStringExtraKey() { return "msg"; }
            public String getLongExtraKey() { return null; }
            public String getBooleanExtraKey() { return null; }
            public String getBroadcastPermission() { return null; }
            public void onReceive(String action, String stringExtra, long longExtra, boolean booleanExtra) {
                System.out.println("platform: broadcast " + action + " msg=" + stringExtra);
            }
        };
        // The listener is registered before the broadcast and removed only after idle, because
        // delivery waits for the main looper.
        status.registerReceiver(listener);
        app.sendBroadcast(new Intent("com.amap.location.EXAMPLE").putExtra("msg", "hi"));
        shadowOf(Looper.getMainLooper()).idle();
        status.unregisterReceiver(listener);

        // 4. Key-value store
        LocationKeyValueStore store = new LocationKeyValueStore("example_kv");
        // The second store, opened with the same name, reads back what save wrote, which shows
        // that the values outlive the first instance.
        store.putDouble("lat", 39.9);
        store.putString("city", "Beijing");
        store.save();
        System.out.println("store: " + new LocationKeyValueStore("example_kv").getAll());

        // 5. Signal collector
        SignalCollector collector = new SignalCollector(new SignalModule.Config(), new SignalCollector.SignalCallback() {
            public void onLocation(AmapLocation location, SignalRecord record) {
                System.out.println("signal: " + location + " state=" + record.state + " network=" + record.networkType
                        + "/" + record.networkOperator + " snapshot=" + record.snapshot);
            }

            public void onSatellites(int count, float snr, List<AmapSatellite> list) {
                System.out.println("signal: " + count + " satellites");
            }
        }, main);
        // Network type and operator are set before start, so they are in place when the location
        // is delivered.
        signals.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        signals.setNetworkOperator("46000");
        collector.start();
        AmapLocation fix = new AmapLocation("gps");
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setAccuracy(8);
        // The collector was given the main looper, so its callbacks for these deliveries can run
        // only when the idle below drains it.
        signals.deliverSatellites(9);
        signals.deliverLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Stopped after the idle, so both deliveries have been handled first.
        collector.stop();
    }
}
