package com.amap.location.support.common;

/** Clocks, storage, battery, ABI, class loaders, broadcasts and assets of the platform. */
public interface IPlatformStatus {
    long getCurrentTimeMillis();

    void setCurrentTimeMillis(long millis);

    long getElapsedRealtime();

    void setElapsedRealtime(long millis);

    boolean isExternalStorageWritable();

    long getSystemAvailableSpace();

    long getSdcardAvailableSpace();

    int getBatteryPropertyCapacity();

    String getPrimaryCpuAbi();

    String getNativeLibraryDir();

    ClassLoader getPathClassLoader();

    ClassLoader getDexClassLoader(String dexPath, String optimizedDirectory, String libraryPath, ClassLoader parent);

    void unregisterReceiver(IBroadcastListener listener);

    void registerReceiver(IBroadcastListener listener);

    /** Copies an asset file or folder tree to dstFilePathName; false when nothing was copied. */
    boolean releaseAssetsFile(String srcFilePathName, String dstFilePathName);
}
