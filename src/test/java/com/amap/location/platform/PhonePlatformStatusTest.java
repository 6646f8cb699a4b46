/*
 * Robolectric tests for PhonePlatformStatus, which reads device state through the application
 * context set up before each test. Each value is first primed through a Robolectric shadow or
 * field: file-system stats, storage state, battery properties or application info. The value is
 * then read back through the status object. Other tests register a broadcast listener twice and
 * check that it fires once and stops after unregistering. A third test copies a single asset file
 * and a whole asset folder tree into internal storage.
 */
package com.amap.location.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import com.amap.location.support.AmapContext;
import com.amap.location.support.common.IBroadcastListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import testing.TestAssets;

@RunWith(RobolectricTestRunner.class)
public class PhonePlatformStatusTest {
    private Application app;
    private final PhonePlatformStatus status = new PhonePlatformStatus();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The status object reads its context from here, so this has to run before any call.
        AmapContext.setContext(app);
    }

    @Test
    public void readsClocksSpaceBatteryAbiAndClassLoaders() throws Exception {
        assertTrue(Math.abs(status.getCurrentTimeMillis() - System.currentTimeMillis()) < 5000);
        assertEquals(android.os.SystemClock.elapsedRealtime(), status.getElapsedRealtime());
        ShadowStatFs.registerStats(app.getFilesDir(), 100, 50, 25);
        // Available space is the available block count times the block size: 25 blocks here.
        assertEquals(25L * ShadowStatFs.BLOCK_SIZE, status.getSystemAvailableSpace());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With external storage unmounted, the sdcard space is 0 whatever stats are registered.
        assertEquals(0, status.getSdcardAvailableSpace());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100, 50, 7);
        assertEquals(7L * ShadowStatFs.BLOCK_SIZE, status.getSdcardAvailableSpace());
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
        assertEquals(77, status.getBatteryPropertyCapacity());
        // primaryCpuAbi is a hidden ApplicationInfo field, so the test sets it by reflection.
        ReflectionHelpers.setField(app.getApplicationInfo(), "primaryCpuAbi", "arm64-v8a");
        assertEquals("arm64-v8a", status.getPrimaryCpuAbi());
        assertEquals(app.getApplicationInfo().nativeLibraryDir, status.getNativeLibraryDir());
        assertSame(app.getClassLoader(), status.getPathClassLoader());
        ClassLoader parent = getClass().getClassLoader();
        String dir = app.getCodeCacheDir().getPath();
        // The DEX class loader takes the parent it is given.
        assertSame(parent, status.getDexClassLoader(dir + "/plugin.dex", dir, null, parent).getParent());
    }

    @Test
    public void broadcastReachesListenerOnceUntilUnregistered() {
        List<String> got = new ArrayList<>();
        IBroadcastListener listener = new IBroadcastListener() {
            public String getAction() { return "com.amap.location.TEST"; }
            public String getStringExtraKey() { return "s"; }
            public String getLongExtraKey() { return "l"; }
            public String getBooleanExtraKey() { return "b"; }
            public String getBroadcastPermission() { return null; }
            public void onReceive(String action, String s, long l, boolean b) { got.add(action + " " + s + " " + l + " " + b); }
        };
        // The listener's three extra keys select these values from the intent.
        Intent intent = new Intent("com.amap.location.TEST").putExtra("s", "x").putExtra("l", 42L).putExtra("b", true);
        status.registerReceiver(listener);
        // Registering the same listener twice still gives one delivery per broadcast.
        status.registerReceiver(listener);
        app.sendBroadcast(intent);
        // The broadcast is delivered only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("com.amap.location.TEST x 42 true"), got);
        status.unregisterReceiver(listener);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
    }

    @Test
    public void releasesAssetFileAndFolderTree() throws Exception {
        // Makes the test's location assets available to the app before releasing them.
        TestAssets.add(app, "location");
        File out = new File(app.getFilesDir(), "out");
        File single = new File(out, "a.txt");
        out.mkdirs();
        assertTrue(status.releaseAssetsFile("location/a.txt", single.getPath()));
        assertEquals("single asset\n", Files.readString(single.toPath()));
        File tree = new File(out, "tree");
        // A folder path copies the whole tree, nested subfolders included.
        assertTrue(status.releaseAssetsFile("location/tree", tree.getPath()));
        assertEquals("tree b\n", Files.readString(new File(tree, "b.txt").toPath()));
        assertEquals("tree c\n", Files.readString(new File(tree, "sub/c.txt").toPath()));
        // An empty asset path and a missing asset both return false.
        assertFalse(status.releaseAssetsFile("", single.getPath()));
        assertFalse(status.releaseAssetsFile("location/missing.txt", new File(out, "m").getPath()));
    }
}
