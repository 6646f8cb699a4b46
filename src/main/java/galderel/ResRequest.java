package galderel;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import api.LoadError;
import api.LoadListener;
import app.batch.BatchContext;
import common.FileUtil;
import common.Logger;
import common.ResEntity;
import data.DataItem;
import delegate.DownloadDelegate;
import delivery.DeliveryClient;
import errors.ErrorBuilder;
import errors.ErrorInfo;
import errors.ErrorResults;
import notify.LoadNotifier;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import store.LocalResStore;
import tracking.EventReporter;
import util.ResConverter;

/**
 * One load (or config fetch) of one resource. load/fetchConfig do the work on the calling thread;
 * finish tells the callback, the RequestGate's waiters, the LoadNotifier and the reporter.
 */
public final class ResRequest {

    /** The server publishes no config (or not that version) for the id. */
    public static final int ERROR_UNKNOWN_ID = 1010;
    /** The downloaded file's MD5 differs from the config's. */
    public static final int ERROR_MD5_MISMATCH = 1011;
    /** The config or the file could not be fetched from the server. */
    public static final int ERROR_DOWNLOAD_FAILED = 1012;

    public static final String EVENT_LOAD = "galderel_res_load";

    private static final AtomicLong SEQ = new AtomicLong();

    @NotNull
    private final AppInfo appInfo;
    @NotNull
    private final String resId;
    @NotNull
    private final LocalResStore localStore;
    @NotNull
    private final LoadNotifier notifier;
    @Nullable
    private final BatchContext batchContext;
    /** A config given by the caller; used instead of asking the delivery client. */
    @Nullable
    private final ResEntity givenConfig;
    private final boolean callInIo;
    @Nullable
    private final EventReporter reporter;

    @NotNull
    private String reqId = "";
    private long startTime;
    private int loadStrategy = ResLoader.STRATEGY_LOCAL;
    @Nullable
    private volatile DeliveryClient client;
    private boolean intervalFetch;
    private long targetVersion = -1L;
    private long taskId;
    private boolean configOnly;
    @Nullable
    private volatile LoadListener callback;
    @Nullable
    private volatile ResEntity result;
    @Nullable
    private volatile ErrorInfo errorInfo;

    public ResRequest(@NotNull AppInfo appInfo, @NotNull String resId, @NotNull LocalResStore localStore,
                      @NotNull LoadNotifier notifier, @Nullable BatchContext batchContext, @Nullable ResEntity givenConfig,
                      boolean callInIo, @Nullable EventReporter reporter) {
        this.appInfo = appInfo;
        this.resId = resId;
        this.localStore = localStore;
        this.notifier = notifier;
        this.batchContext = batchContext;
        this.givenConfig = givenConfig;
        this.callInIo = callInIo;
        this.reporter = reporter;
    }

    /** Gives the request its id and start time. */
    public void init() {
        reqId = resId + "#" + SEQ.incrementAndGet();
        startTime = SystemClock.elapsedRealtime();
    }

    public void setLoadStrategy(int loadStrategy) {
        this.loadStrategy = loadStrategy;
    }

    public void setClient(@Nullable DeliveryClient client) {
        this.client = client;
    }

    public void setIntervalFetch(boolean intervalFetch) {
        this.intervalFetch = intervalFetch;
    }

    /** The version ResLoader.STRATEGY_VERSION loads. */
    public void setTargetVersion(long targetVersion) {
        this.targetVersion = targetVersion;
    }

    /** Loads the version published under that delivery task. */
    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    /** Marks a config fetch, which the RequestGate keeps apart from loads. */
    public void setConfigOnly(boolean configOnly) {
        this.configOnly = configOnly;
    }

    public void setCallback(@Nullable LoadListener callback) {
        this.callback = callback;
    }

    @NotNull
    public String getResId() {
        return resId;
    }

    @NotNull
    public String getReqId() {
        return reqId;
    }

    /** The error of the last failed step, null when none failed. */
    @Nullable
    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    /** Requests with equal keys are one job for the RequestGate. */
    @NotNull
    String gateKey() {
        return appInfo.getAppId() + '|' + appInfo.getTarget().name() + '|' + appInfo.getEnv() + '|' + resId + '|'
                + configOnly + '|' + loadStrategy + '|' + targetVersion + '|' + taskId;
    }

    /**
     * Finds the config, uses the stored copy when it is that version, else downloads and checks the
     * file and stores it. Null on failure (see getErrorInfo), unless allowLocal finds a stored copy.
     */
    @Nullable
    public ResEntity load(boolean allowLocal) {
        try {
            ResEntity res = loadConfigured();
            if (res == null && allowLocal) {
                res = localStore.getRes(resId);
                if (res != null) {
                    Logger.info(GaldeRelTags.TAG, "load " + resId + " failed, falling back to the local copy v" + res.version);
                }
            }
            result = res;
            return res;
        } finally {
            // Done, whatever the outcome, so the rest of the batch is not held back.
            markBatchDone();
        }
    }

    @Nullable
    private ResEntity loadConfigured() {
        ResEntity config = resolveConfig();
        if (config == null) {
            return null;
        }
        if (batchContext != null) {
            batchContext.setPriority(resId, config);
        }
        ResEntity local = localStore.getRes(resId);
        if (local != null && local.version == config.version) {
            Logger.info(GaldeRelTags.TAG, "load " + resId + ": local copy v" + local.version + " is current");
            progress(1F);
            return local;
        }
        if (batchContext != null) {
            batchContext.awaitDownload(resId);
        }
        return download(config);
    }

    /** Fetches the config only. */
    @Nullable
    public ResEntity fetchConfig() {
        ResEntity config = resolveConfig();
        result = config;
        return config;
    }

    @Nullable
    private ResEntity resolveConfig() {
        errorInfo = null;
        if (givenConfig != null) {
            return givenConfig.copyConfig();
        }
        DeliveryClient c = client;
        if (c == null) {
            return fail(ERROR_DOWNLOAD_FAILED, "no delivery client for " + resId);
        }
        if (taskId != 0L) {
            List<DataItem> items = c.fetchTask(taskId);
            if (items == null) {
                return fail(ERROR_DOWNLOAD_FAILED, "task " + taskId + " fetch failed");
            }
            for (DataItem item : items) {
                if (resId.equals(item.getKey())) {
                    return toConfig(item);
                }
            }
            return fail(ERROR_UNKNOWN_ID, resId + " is not in task " + taskId);
        }
        long version = targetVersion;
        if (version < 0 && loadStrategy == ResLoader.STRATEGY_LOCAL) {
            // A version pinned with saveResVersion.
            version = localStore.getSavedVersion(resId);
        }
        if (version >= 0) {
            DataItem item = c.fetchVersion(resId, version);
            if (item == null) {
                return fail(ERROR_UNKNOWN_ID, resId + " has no version " + version);
            }
            return toConfig(item);
        }
        if (loadStrategy == ResLoader.STRATEGY_LATEST || c.getData(resId, null, true) == null) {
            if (!c.fetch(false)) {
                return fail(ERROR_DOWNLOAD_FAILED, "config fetch failed for " + resId);
            }
        }
        DataItem item = c.getData(resId, null, true);
        if (item == null) {
            return fail(ERROR_UNKNOWN_ID, "unknown ResID: " + resId);
        }
        return toConfig(item);
    }

    @Nullable
    private ResEntity toConfig(@NotNull DataItem item) {
        ResEntity config = ResConverter.toRes(item);
        return config != null ? config : fail(ERROR_UNKNOWN_ID, "bad config of " + resId);
    }

    @Nullable
    private ResEntity download(@NotNull ResEntity config) {
        File dest = LocalResStore.fileFor(appInfo, config);
        DownloadDelegate delegate = GaldeRel.INSTANCE.getDownloadDelegate();
        boolean ok = delegate.download(config.url, dest.getPath(), new DownloadDelegate.Progress() {
            @Override
            public void onProgress(float progress) {
                progress(progress);
            }
        });
        if (!ok || !dest.isFile()) {
            FileUtil.deleteRecursively(dest);
            return fail(ERROR_DOWNLOAD_FAILED, "download of " + resId + " v" + config.version + " failed: " + config.url);
        }
        String md5 = FileUtil.md5(dest);
        if (md5 == null || !md5.equalsIgnoreCase(config.md5)) {
            FileUtil.deleteRecursively(dest);
            return fail(ERROR_MD5_MISMATCH, "md5 of " + resId + " v" + config.version + " is " + md5 + ", expected " + config.md5);
        }
        config.localPath = dest.getPath();
        config.originLocal = dest.getPath();
        config.status = ResEntity.STATUS_DOWNLOADED;
        config.lastUse = System.currentTimeMillis();
        localStore.saveRes(config);
        return config;
    }

    @Nullable
    private ResEntity fail(int code, @NotNull String message) {
        ErrorInfo info = new ErrorInfo();
        info.setCode(code);
        info.setMessage(message);
        errorInfo = info;
        new ErrorBuilder(GaldeRelTags.TAG).addError(info);
        return null;
    }

    private void progress(final float progress) {
        final LoadListener cb = callback;
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onProgress(progress);
            }
        });
    }

    /**
     * Ends the request: the result (on success) goes to the callback, to requests the RequestGate held
     * back, to the LoadNotifier, and to the reporter when there is one.
     */
    public void finish(boolean success, @Nullable ErrorInfo info, long cost) {
        if (!success && info != null) {
            errorInfo = info;
        }
        ResEntity res = success ? result : null;
        LoadError error = ErrorResults.toResult(success ? null : info);
        Logger.info(GaldeRelTags.TAG, "request " + reqId + " finished: " + success + ", " + error + ", " + cost + " ms");
        RequestGate.INSTANCE.finish(this, success, res, error);
        notifier.notifyLoaded(res);
        if (reporter != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("resId", resId);
            params.put("success", String.valueOf(success));
            params.put("code", String.valueOf(error.code()));
            params.put("cost", String.valueOf(cost));
            params.put("strategy", String.valueOf(loadStrategy));
            params.put("intervalFetch", String.valueOf(intervalFetch));
            reporter.report(EVENT_LOAD, params);
        }
        deliver(success, res, error);
    }

    /** Mask 4 takes the time since init as the cost. */
    public static void finish$default(ResRequest req, boolean success, ErrorInfo info, long cost, int mask, Object marker) {
        if ((mask & 4) != 0) {
            cost = SystemClock.elapsedRealtime() - req.startTime;
        }
        req.finish(success, info, cost);
    }

    /** Tells a request the RequestGate held back the result of the one that ran. */
    void finishFromGate(boolean success, @Nullable ResEntity res, @NotNull LoadError error) {
        markBatchDone();
        deliver(success, res, error);
    }

    /** Counts the request as done in its batch, which then no longer waits for it. */
    void markBatchDone() {
        if (batchContext != null) {
            batchContext.markDownloaded(resId);
        }
    }

    private void deliver(final boolean success, @Nullable final ResEntity res, @NotNull final LoadError error) {
        final LoadListener cb = callback;
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onFinished(success, res, error);
            }
        });
    }

    /** Runs at once on this (IO) thread, or on the main looper when callInIo is false. */
    private void post(@NotNull Runnable action) {
        if (callInIo) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
