/*
 * Supplies the location code with platform facts and services from the Android application
 * context: clocks, free storage, battery level, CPU ABI, native library path, class loaders,
 * broadcast subscriptions, and copying bundled assets to disk. Broadcast listeners are bridged to
 * BroadcastReceiver objects kept in a concurrent map keyed by listener, so registerReceiver and
 * unregisterReceiver must be given the same listener object. Most failures are caught and logged,
 * and the method then falls back to a value such as 0, -1, false or the cached ABI.
 */
package com.amap.location.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import com.amap.location.device.AmapAppContext;
import com.amap.location.support.AmapContext;
import com.amap.location.support.common.IBroadcastListener;
import com.amap.location.support.common.IPlatformStatus;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.IOUtils;
import com.amap.location.support.util.TextUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhonePlatformStatus implements IPlatformStatus {

    /**
     * Sentinel meaning the ABI has not been read yet; getPrimaryCpuAbi retries the lookup for as
     * long as cpuAbi still equals it.
     */
    private static final String CPU_TYPE_DEFAULT = "unknow";
    private static final String TAG = "PhonePlatformStatus";

    /**
     * Maps each listener to the receiver created for it. This blocks duplicate registration and
     * lets unregisterReceiver find the Android receiver to remove.
     */
    private Map<IBroadcastListener, BroadcastReceiver> receivers = new ConcurrentHashMap<IBroadcastListener, BroadcastReceiver>();
    /**
     * Static, so an ABI read once is shared by all instances for the life of the process.
     */
    private static String cpuAbi = CPU_TYPE_DEFAULT;

    @Override
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Ignored, like setElapsedRealtime below: both getters always read the system clocks, so
     * callers cannot override time here.
     */
    @Override
    public void setCurrentTimeMillis(long millis) {
    }

    @Override
    public long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    @Override
    public void setElapsedRealtime(long millis) {

    }

    @Override
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    public long getSystemAvailableSpace() {
        return availableSpaceOf(AmapAppContext.getContext().getFilesDir());
    }

    @Override
    public long getSdcardAvailableSpace() {
        if (!isExternalStorageWritable()) {
            return 0;
        }
        return availableSpaceOf(AmapAppContext.getContext().getExternalFilesDir(null));
    }

    /**
     * Free bytes are block size times available blocks, e.g. 4096 × 250000 = 1,024,000,000. Any
     * exception gives 0, including the one from a null directory, which getExternalFilesDir can
     * return when storage is unavailable.
     */
    private static long availableSpaceOf(File base) {
        try {
            final StatFs stat = new StatFs(base.getAbsolutePath());
            return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public int getBatteryPropertyCapacity() {
        // Stays -1 when getting the service or reading the property throws; otherwise it holds the
        // battery percentage reported by BatteryManager.
        int capacity = -1;
        try {
            final BatteryManager manager =
                    (BatteryManager) AmapAppContext.getContext().getSystemService(Context.BATTERY_SERVICE);
            capacity = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } catch (Throwable t) {
            ALLog.d(t);
        }
        return capacity;
    }

    @Override
    public String getPrimaryCpuAbi() {
        // Reads the hidden ApplicationInfo.primaryCpuAbi field by reflection. A failure leaves the
        // sentinel, so the next call retries. Any completed read, even of null, ends the retries,
        // because null no longer equals the sentinel.
        if (CPU_TYPE_DEFAULT.equals(cpuAbi)) {
            try {
                ApplicationInfo ai = AmapAppContext.getContext().getApplicationInfo();
                Class appClass = Class.forName(ApplicationInfo.class.getName());
                Field primaryCpuAbifield = appClass.getDeclaredField("primaryCpuAbi");
                primaryCpuAbifield.setAccessible(true);
                cpuAbi = (String) primaryCpuAbifield.get(ai);
            } catch (Throwable e) {
                ALLog.e(TAG, "get cpu type error ", e);
            }
        }
        return cpuAbi;
    }

    @Override
    public String getNativeLibraryDir() {
        return AmapAppContext.getContext().getApplicationInfo().nativeLibraryDir;
    }

    @Override
    public ClassLoader getPathClassLoader() {
        return AmapAppContext.getContext().getClassLoader();
    }

    @Override
    public ClassLoader getDexClassLoader(String dexOutPath, String optimizedDirectory,
                                         String libraryPath, ClassLoader parent) {
        return new DexClassLoader(dexOutPath, optimizedDirectory, libraryPath, parent);
    }

    @Override
    public void unregisterReceiver(IBroadcastListener listener) {
        try {
            // A null listener makes ConcurrentHashMap.get throw, which is caught and only logged.
            // The map entry is removed only after Android unregisters the receiver without
            // throwing.
            BroadcastReceiver receiver = receivers.get(listener);
            if (receiver != null) {
                ((Context) AmapContext.getContext())
                        .unregisterReceiver(receiver);
            }
            receivers.remove(listener);
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        }

    }

    @Override
    public void registerReceiver(final IBroadcastListener broadcastListener) {
        try {
            // Each listener is registered at most once; a second call with the same listener finds
            // its map entry and does nothing.
            if (broadcastListener != null && receivers.get(broadcastListener) == null) {
                IntentFilter filter = new IntentFilter();
                // With an empty action the filter lists no actions, so broadcasts carrying an
                // action do not match it.
                if (!TextUtils.isEmpty(broadcastListener.getAction())) {
                    filter.addAction(broadcastListener.getAction());
                }
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);

                        try {
                            if (broadcastListener == null) {
                                return;
                            }

                            String stringContent = null;
                            long longContent = 0;
                            boolean booleanContent = false;
                            // Only extras whose key the listener names are read. The others reach
                            // onReceive as null, 0 and false, the same values as when the intent
                            // lacks the key.
                            if (!TextUtils.isEmpty(broadcastListener.getStringExtraKey())) {
                                stringContent = intent.getStringExtra(broadcastListener.getStringExtraKey());
                            }
                            if (!TextUtils.isEmpty(broadcastListener.getLongExtraKey())) {
                                longContent = intent.getLongExtra(broadcastListener.getLongExtraKey(), 0);
                            }
                            if (!TextUtils.isEmpty(broadcastListener.getBooleanExtraKey())) {
                                booleanContent = intent.getBooleanExtra(broadcastListener.getBooleanExtraKey(), false);
                            }
                            broadcastListener.onReceive(intent.getAction(),
                                    stringContent, longContent, booleanContent);
                        } catch (Exception e) {
                            ALLog.e(TAG, e);
                        }
                    }
                };
                receivers.put(broadcastListener, receiver);
                // Android 14 and later require receivers registered at runtime to state whether
                // they are exported. RECEIVER_EXPORTED lets broadcasts from other apps arrive,
                // subject to the listener's broadcast permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    ((Context) AmapContext.getContext())
                            .registerReceiver(receiver, filter, broadcastListener.getBroadcastPermission(), null, Context.RECEIVER_EXPORTED);
                } else {
                    ((Context) AmapContext.getContext())
                            .registerReceiver(receiver, filter, broadcastListener.getBroadcastPermission(), null);
                }
            }
        } catch (Throwable t) {
            ALLog.e(TAG, t);
        }
    }

    /**
     * Copies an asset path to a destination, recursing into directories. A non-empty listing means
     * a directory: the target directory is created and each child is copied, e.g. src fonts
     * holding a.ttf and b.ttf writes dst/a.ttf and dst/b.ttf. The children's results are not
     * checked, so a directory call reports true once its target directory exists.
     */
    @Override
    public boolean releaseAssetsFile(String srcFilePathName, String dstFilePathName) {
        try {
            if (TextUtils.isEmpty(srcFilePathName)
                    || TextUtils.isEmpty(dstFilePathName)) {
                return false;
            }

            String fileNames[] = AmapAppContext.getContext().getAssets().list(srcFilePathName);
            String separator = File.separator;
            if (fileNames != null && fileNames.length > 0) {// 如果是目录
                File file = new File(dstFilePathName);
                if (!file.exists()) {
                    boolean ret = file.mkdirs();
                    if (!ret) {
                        return false;
                    }
                }

                for (String fileName : fileNames) {
                    releaseAssetsFile(
                            srcFilePathName + separator + fileName, dstFilePathName + separator
                                    + fileName);
                }
            } else {// 如果是文件
                // The asset stream is closed on every path, also when nothing is copied.
                try (InputStream inputStream = AmapAppContext.getContext().getAssets().open(srcFilePathName)) {
                    // An asset with zero available bytes returns false and leaves any existing
                    // target in place. Otherwise an existing target is deleted and the asset is
                    // copied into a new file.
                    if (inputStream != null && inputStream.available() > 0) {
                        File file = new File(dstFilePathName);
                        if (file.exists()) {
                            file.delete();
                        }
                        OutputStream outputStream = new FileOutputStream(file);
                        IOUtils.copy(inputStream, outputStream);
                    } else {
                        return false;
                    }
                }

            }
        } catch (Exception e) {
            // Any failure returns false. For example, a missing asset lists no children, so it
            // takes the file branch, where open throws.
            ALLog.d(e);
            return false;
        }
        return true;
    }

}
