/*
 * Turns a client's load calls into ResRequests and sends them to ResRequestDispatcher. Every entry
 * but fetchConfig and removeResInternal goes through dispatch. dispatch sets the strategy and,
 * when given, a target version or task id, checks the interceptors, drops the ResCache entry for
 * the id, and then hands the request over. fetchConfig instead sends a config-only latest request
 * to the dispatcher's fetchConfig path. removeResInternal works on LocalResStore directly and
 * answers its callback on the calling thread.
 */
package galderel;

import api.LoadError;
import api.LoadListener;
import app.batch.BatchContext;
import cache.ResCache;
import common.ResEntity;
import errors.ErrorInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import store.LocalResStore;

/**
 * Entry points of a client's asynchronous loads. Each builds a request with the client's
 * createResRequest, lets the interceptors stop it, and hands it to ResRequestDispatcher.
 */
public final class ResLoader {

    /** Use the stored copy when it is the current version, else download. */
    public static final int STRATEGY_LOCAL = 1;
    /** Ask the server for the latest config first. */
    public static final int STRATEGY_LATEST = 2;
    /** A given version, or the version of a delivery task. */
    public static final int STRATEGY_VERSION = 4;

    /** An interceptor stopped the load. */
    public static final int ERROR_INTERCEPTED = 1013;

    @NotNull
    private final GaldeRelImpl impl;
    /**
     * Only removeResInternal in this class uses the store.
     */
    @NotNull
    private final LocalResStore localStore;
    /**
     * Only dispatch touches the cache, invalidating the id just before handing a load over.
     * Intercepted loads and fetchConfig leave it as it is.
     */
    @NotNull
    private final ResCache cache;

    public ResLoader(@NotNull GaldeRelImpl impl, @NotNull LocalResStore localStore, @NotNull ResCache cache) {
        this.impl = impl;
        this.localStore = localStore;
        this.cache = cache;
    }

    // --- batch entry points ---

    public void load(@NotNull String resId, @Nullable LoadListener listener, @Nullable BatchContext ctx, boolean callInIo) {
        dispatch(resId, STRATEGY_LOCAL, ctx, false, callInIo, listener, -1L, 0L);
    }

    public void fetchConfig(@NotNull String resId, @Nullable LoadListener listener) {
        // Built with no batch context, isIntervalFetch false and callInIo true, and then marked
        // config-only.
        ResRequest req = impl.createResRequest(resId, STRATEGY_LATEST, null, false, null, true);
        req.setConfigOnly(true);
        if (intercepted(req, listener)) {
            return;
        }
        // Unlike dispatch, this path leaves the ResCache entry for the id in place.
        ResRequestDispatcher.INSTANCE.fetchConfig(req, listener);
    }

    public void loadLatest(@NotNull String resId, @Nullable LoadListener listener, @Nullable BatchContext ctx,
                           boolean isIntervalFetch, boolean callInIo) {
        dispatch(resId, STRATEGY_LATEST, ctx, isIntervalFetch, callInIo, listener, -1L, 0L);
    }

    /** Mask 8 leaves isIntervalFetch false. */
    public static void loadLatest$default(ResLoader loader, String resId, LoadListener listener, BatchContext ctx,
                                          boolean isIntervalFetch, boolean callInIo, int mask, Object marker) {
        if ((mask & 8) != 0) {
            isIntervalFetch = false;
        }
        loader.loadLatest(resId, listener, ctx, isIntervalFetch, callInIo);
    }

    /** Loads the version of resId published under the delivery task. */
    public void loadTask(@NotNull String resId, long taskId, @Nullable LoadListener listener, @Nullable BatchContext ctx,
                         boolean callInIo) {
        // Passing version -1 leaves the target version unset, so only the task id picks the
        // version.
        dispatch(resId, STRATEGY_VERSION, ctx, false, callInIo, listener, -1L, taskId);
    }

    public void preloadLatest(@NotNull String resId, @Nullable LoadListener listener, boolean callInIo) {
        dispatch(resId, STRATEGY_LATEST, null, false, callInIo, listener, -1L, 0L);
    }

    // --- client entry points ---

    public void loadResInternal(@NotNull String resId, @Nullable LoadListener callback, @Nullable BatchContext ctx,
                                boolean isRelative, boolean callInIo) {
        // isRelative is passed into dispatch's isIntervalFetch slot, so it reaches
        // createResRequest in that position.
        dispatch(resId, STRATEGY_LOCAL, ctx, isRelative, callInIo, callback, -1L, 0L);
    }

    public void fetchResInternal(@NotNull String resId, @Nullable LoadListener callback, @Nullable BatchContext ctx,
                                 boolean callInIo, boolean isIntervalFetch) {
        dispatch(resId, STRATEGY_LATEST, ctx, isIntervalFetch, callInIo, callback, -1L, 0L);
    }

    /** Mask 16 leaves isIntervalFetch false. */
    public static void fetchResInternal$default(ResLoader loader, String resId, LoadListener callback, BatchContext ctx,
                                                boolean callInIo, boolean isIntervalFetch, int mask, Object marker) {
        if ((mask & 16) != 0) {
            isIntervalFetch = false;
        }
        loader.fetchResInternal(resId, callback, ctx, callInIo, isIntervalFetch);
    }

    public void updateResInternal(@NotNull String resId, @Nullable LoadListener callback, boolean callInIo) {
        // Builds the same request as refreshResInternal and preloadLatest: latest strategy with no
        // batch context.
        dispatch(resId, STRATEGY_LATEST, null, false, callInIo, callback, -1L, 0L);
    }

    public void prefetchResInternal(@NotNull String resId, @Nullable LoadListener callback, @Nullable BatchContext ctx,
                                    boolean callInIo) {
        // Builds the same request as load with a false relative flag: local strategy, no version
        // and no task.
        dispatch(resId, STRATEGY_LOCAL, ctx, false, callInIo, callback, -1L, 0L);
    }

    /** Mask 4 leaves ctx null, mask 8 takes callInIo true. */
    public static void prefetchResInternal$default(ResLoader loader, String resId, LoadListener callback, BatchContext ctx,
                                                   boolean callInIo, int mask, Object marker) {
        if ((mask & 4) != 0) {
            ctx = null;
        }
        if ((mask & 8) != 0) {
            callInIo = true;
        }
        loader.prefetchResInternal(resId, callback, ctx, callInIo);
    }

    public void refreshResInternal(@NotNull String resId, @Nullable LoadListener callback, boolean callInIo) {
        dispatch(resId, STRATEGY_LATEST, null, false, callInIo, callback, -1L, 0L);
    }

    /** Mask 4 takes callInIo true. */
    public static void refreshResInternal$default(ResLoader loader, String resId, LoadListener callback, boolean callInIo,
                                                  int mask, Object marker) {
        if ((mask & 4) != 0) {
            callInIo = true;
        }
        loader.refreshResInternal(resId, callback, callInIo);
    }

    public void updateVersionInternal(@NotNull String resId, long version, @Nullable LoadListener callback,
                                      @Nullable BatchContext ctx, boolean callInIo) {
        // Only a version of 0 or more becomes the target. For example, 3 sets target 3, while -1
        // leaves the request without a target.
        dispatch(resId, STRATEGY_VERSION, ctx, false, callInIo, callback, version, 0L);
    }

    /** Mask 8 leaves ctx null, mask 16 takes callInIo true. */
    public static void updateVersionInternal$default(ResLoader loader, String resId, long version, LoadListener callback,
                                                     BatchContext ctx, boolean callInIo, int mask, Object marker) {
        if ((mask & 8) != 0) {
            ctx = null;
        }
        if ((mask & 16) != 0) {
            callInIo = true;
        }
        loader.updateVersionInternal(resId, version, callback, ctx, callInIo);
    }

    /**
     * Deletes the stored copy and its files; the callback hears the removed copy, or
     * ResRequest.ERROR_UNKNOWN_ID when there was none.
     */
    public void removeResInternal(@NotNull String resId, @Nullable LoadListener callback) {
        // Read before the delete so the callback can be handed the copy that was removed.
        ResEntity local = localStore.getRes(resId);
        LocalResStore.deleteRes$default(localStore, resId, false, 2, null);
        // The delete has already run, whether or not a callback was given or a copy existed.
        if (callback != null) {
            if (local != null) {
                callback.onFinished(true, local, new LoadError(0, ""));
            } else {
                callback.onFinished(false, null, new LoadError(ResRequest.ERROR_UNKNOWN_ID, "no local copy of " + resId));
            }
        }
    }

    private void dispatch(@NotNull String resId, int strategy, @Nullable BatchContext ctx, boolean isIntervalFetch,
                          boolean callInIo, @Nullable LoadListener listener, long version, long taskId) {
        ResRequest req = impl.createResRequest(resId, strategy, ctx, isIntervalFetch, null, callInIo);
        // The other entries pass -1 to mean no target version. Version 0 is a real value and is
        // set.
        if (version >= 0) {
            req.setTargetVersion(version);
        }
        // 0 means no task, the same meaning taskId has in ResConfig.
        if (taskId != 0L) {
            req.setTaskId(taskId);
        }
        // An intercepted load returns here, before the cache is invalidated and before the
        // dispatcher sees it.
        if (intercepted(req, listener)) {
            return;
        }
        cache.invalidate(resId);
        ResRequestDispatcher.INSTANCE.loadResource(req, listener);
    }

    /** Fails the request with ERROR_INTERCEPTED when an interceptor stops it. */
    private boolean intercepted(@NotNull ResRequest req, @Nullable LoadListener listener) {
        // A null stopper means no interceptor stops this id.
        if (impl.getInterceptors().findStopper(req.getResId()) == null) {
            return false;
        }
        // Marked batch-done first, as RequestGate does for a held request, because this request
        // never reaches the dispatcher to download anything.
        req.markBatchDone();
        ErrorInfo info = new ErrorInfo();
        info.setCode(ERROR_INTERCEPTED);
        info.setMessage("Intercepted: " + req.getResId());
        // Attached here so the failure below reaches the caller's listener.
        req.setCallback(listener);
        // Ends the request as a failure carrying the record. For example, a stopped id "a" gives
        // code 1013 and the message "Intercepted: a".
        ResRequest.finish$default(req, false, info, 0L, 4, null);
        return true;
    }
}
