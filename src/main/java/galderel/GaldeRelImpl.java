/*
 * Implements the resource API by wiring one AppInfo to a local store, a preset store, a memory
 * cache, a loader, a load notifier and an optional delivery client, then forwarding each call to
 * one of them. Single-resource loads go through ResLoader or a ResRequest built by
 * createResRequest. Batch calls wrap the id set in a BatchLoader, and task calls build a fresh
 * TaskRunner. Methods that call the client directly check it for null first, and then do nothing
 * or return -1, an empty string, null or UNKNOWN. When the client reports a deleted key, the data
 * change listener decides whether the stored resource is dropped.
 */
package galderel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import api.BatchCallback;
import api.InitParams;
import api.LoadCallback;
import api.Res;
import api.ResHubApi;
import api.ResHubParams;
import api.ResInterceptor;
import api.ResLoadListener;
import api.ResStatus;
import app.batch.BatchContext;
import app.batch.BatchLoader;
import cache.ResCache;
import callback.ClientConfig;
import callback.DataChangeListener;
import callback.KeysListener;
import callback.QrCodeCallback;
import common.FileUtil;
import common.Logger;
import common.ResEntity;
import coverage.CoverageReporter;
import data.DataItem;
import delivery.DeliveryClient;

import kotlin.text.StringsKt;

import notify.LoadNotifier;
import notify.ResCleaner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

import store.KeyValueStore;
import store.LocalResStore;
import store.PresetResStore;
import store.ResStatusChecker;
import task.ClientInitializer;
import task.InterceptorManager;
import task.TaskRunner;
import tracking.EventReporter;
import util.ResConverter;
import validate.ResIdValidator;

import kotlin.jvm.internal.Intrinsics;

public final class GaldeRelImpl implements ResHubApi {
    /**
     * Memory layer over localStore, switched on or off by params in the constructor; getLocalRes
     * reads it, and the synchronous loads invalidate an id here before loading.
     */
    public final ResCache resCache;
    public final AppInfo appInfo;
    public final LocalResStore localStore;
    @NotNull
    public final InterceptorManager interceptors;
    /**
     * Stays null when the client factory returns none. Most client-backed methods copy it to a
     * local and check it for null; the task methods and createResRequest pass it on as it is.
     */
    public DeliveryClient client;
    /**
     * Set by initCoverageReporter; the three task report methods skip silently while it is null.
     */
    public CoverageReporter taskReporter;
    /**
     * Resolved in the constructor; createResRequest reads its report switch for each new request.
     */
    public ResHubParams resParams;
    public final PresetResStore presetStore;
    public final ResLoader resLoader;
    public final LoadNotifier loadNotifier;
    /**
     * Handed to requests only when params enable reporting; it forwards to whatever client is set
     * when an event fires.
     */
    public final EventReporter reporter;
    /**
     * Attached to the client in initClient, and only when a client was created.
     */
    public final DataChangeListener dataChangeListener;

    /**
     * Wiring happens in a fixed order: stores, notifier, reporter and listener first, then params,
     * then cache and loader, then the client and the coverage reporter.
     */
    public GaldeRelImpl(@NotNull AppInfo appInfo, @Nullable ClientConfig config, @Nullable InitParams clientParams) {
        Intrinsics.checkNotNullParameter(appInfo, "appInfo");
        
        this.appInfo = appInfo;
        this.localStore = new LocalResStore(appInfo);
        this.interceptors = new InterceptorManager();
        this.presetStore = new PresetResStore(appInfo);
        this.loadNotifier = new LoadNotifier();
        // Reads the outer client at report time, so events fired while it is null are logged and
        // then dropped.
        this.reporter = new EventReporter() {
            @Override
            public void report(@NotNull String eventId, @NotNull HashMap<String, String> params) {
                Intrinsics.checkNotNullParameter(eventId, "eventId");
                Intrinsics.checkNotNullParameter(params, "params");
                Logger.debug("GaldeRel", "shiplyReporter report event = " + eventId + ", params = " + params);
                // Copied to a local so that the null check and the call see the same client.
                DeliveryClient clientRef = GaldeRelImpl.this.client;
                if (clientRef != null) {
                    clientRef.trackEvent(eventId, 0, 0, params, false);
                }
            }
        };
        // Handles deletions only; when newItem is non-null the method returns without doing
        // anything.
        this.dataChangeListener = new DataChangeListener() {
            @Override
            public void onDataChange(@NotNull String key, @Nullable DataItem oldItem, @Nullable DataItem newItem) {
                Intrinsics.checkNotNullParameter(key, "key");
                if (newItem == null) {
                    Logger.info("GaldeRel", "onDataChange detect delete key = " + key);
                    // The preset copy's version is compared against the raw stored entry below.
                    Res preset = GaldeRelImpl.this.presetStore.getRes(key);
                    // Only a ResEntity preset can be compared; any other kind of Res counts as no
                    // preset.
                    ResEntity presetRes = preset instanceof ResEntity ? (ResEntity) preset : null;
                    ResEntity localRes = GaldeRelImpl.this.localStore.getRes(key);
                    // A deleted key only removes the stored resource when it differs from the preset one
                    if (localRes != null && localRes.status == 1) {
                        // Example: stored version 5 with preset version 3, or with no preset at
                        // all, removes the stored entry; stored 3 with preset 3 keeps it and falls
                        // through to the log.
                        long version = localRes.version;
                        if (presetRes == null || version != presetRes.version) {
                            GaldeRelImpl.this.localStore.removeRes(key);
                            return;
                        }
                    }
                    // Reached when nothing was removed: no stored entry, a status other than 1, or
                    // a version equal to the preset's.
                    Logger.info("GaldeRel", "onDataChange detect delete key = " + key + ", do nothing,localVersion:"
                            + (localRes != null ? Long.valueOf(localRes.version) : null)
                            + ", presetVersion:" + (presetRes != null ? Long.valueOf(presetRes.version) : null));
                }
            }
        };
        
        // Params come from clientParams first, then from GaldeRel.INSTANCE if its params are
        // initialized, then from built-in defaults.
        this.resParams = clientParams != null ? clientParams.getParams() : null;
        // Also taken when clientParams is non-null but its getParams returns null.
        if (this.resParams == null) {
            ResHubParams fallbackParams;
            GaldeRel galdeRel = GaldeRel.INSTANCE;
            // hasParams is checked first, so getParams is called only when params exist.
            if (galdeRel.hasParams()) {
                fallbackParams = galdeRel.getParams();
            } else {
                Logger.info("GaldeRel", "init galderel, use default params");
                fallbackParams = new ResHubParams("", "", false, null, false, false, null, null, 0, 0, false, null, null, 8188, null);
            }
            this.resParams = fallbackParams;
        }
        
        ResHubParams currentParams = this.resParams;
        // The false branch applies only if params are still null at this point.
        this.resCache = new ResCache(appInfo, this.localStore, currentParams != null ? currentParams.isMemoryCacheEnabled() : false);
        // Order matters: the loader takes resCache, so the cache must exist first. initClient
        // must also run before initCoverageReporter, because the reporter captures this.client
        // when it is built and would otherwise get null.
        this.resLoader = new ResLoader(this, this.localStore, this.resCache);
        initClient(config, clientParams);
        initCoverageReporter();
    }

    /**
     * Mask-based default form of the main constructor. Bit 2 turns config into null and bit 4
     * turns clientParams into null, so mask 6 passes both as null and mask 0 keeps both; the
     * marker is unused.
     */
    public GaldeRelImpl(AppInfo appInfo, ClientConfig config, InitParams clientParams, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(appInfo, (mask & 2) != 0 ? null : config, (mask & 4) != 0 ? null : clientParams);
    }

    /**
     * Static accessors for localStore and client, equivalent to reading or writing the fields
     * directly.
     */
    public static final LocalResStore access$getLocalStore$p(GaldeRelImpl galdeRelImpl) {
        return galdeRelImpl.localStore;
    }

    public static final DeliveryClient access$getClient$p(GaldeRelImpl galdeRelImpl) {
        return galdeRelImpl.client;
    }

    public static final void access$setClient$p(GaldeRelImpl galdeRelImpl, DeliveryClient newClient) {
        galdeRelImpl.client = newClient;
    }

    /**
     * Mask-based default form of initClient: bit 1 drops config, bit 2 drops params, and the
     * marker is ignored. Once a client exists the call has no effect, because initClient checks
     * for null first.
     */
    public static void initClientDefault(GaldeRelImpl galdeRelImpl, ClientConfig config, InitParams params, int mask, Object marker) {
        if ((mask & 1) != 0) {
            config = null;
        }
        if ((mask & 2) != 0) {
            params = null;
        }
        galdeRelImpl.initClient(config, params);
    }

    /**
     * Mask-based default form of createResRequest, where each set bit resets one argument: 2 sets
     * the strategy to STRATEGY_LOCAL, 4 sets batchContext to null, 8 sets isIntervalFetch to
     * false, 16 sets resEntity to null and 32 sets callInIo to true. resId is never replaced.
     */
    public static ResRequest createResRequestDefault(GaldeRelImpl galdeRelImpl, String resId, int loadStrategy, BatchContext batchContext, boolean isIntervalFetch, ResEntity resEntity, boolean callInIo, int mask, Object marker) {
        if ((mask & 2) != 0) {
            loadStrategy = ResLoader.STRATEGY_LOCAL;
        }
        if ((mask & 4) != 0) {
            batchContext = null;
        }
        if ((mask & 8) != 0) {
            isIntervalFetch = false;
        }
        if ((mask & 16) != 0) {
            resEntity = null;
        }
        if ((mask & 32) != 0) {
            callInIo = true;
        }
        return galdeRelImpl.createResRequest(resId, loadStrategy, batchContext, isIntervalFetch, resEntity, callInIo);
    }

    @Override
    public void pullTask(long taskId, @Nullable BatchCallback callback, boolean avoidFrequency) {
        // Each task call builds a new TaskRunner from the current client and the shared resLoader;
        // the client may be null when it is handed over.
        new TaskRunner(this.client, taskId, callback, this.resLoader).pull(avoidFrequency);
    }

    @Override
    public void loadRes(@NotNull String resId, @Nullable LoadCallback callback, boolean isRelative, boolean callInIo) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        this.resLoader.loadResInternal(resId, callback, null, isRelative, callInIo);
    }

    @Override
    public void fetchByIds(@NotNull Set<String> ids, @Nullable BatchCallback callback) {
        Intrinsics.checkNotNullParameter(ids, "ids");
        // The trailing 8 and null are the default mask and marker. They leave the fourth argument,
        // which fetchResWithTasks fills with its map, at its default, and startLoad(false) then
        // runs the load.
        new BatchLoader(ids, callback, this.resLoader, null, 8, null).startLoad(false);
    }

    @Override
    public void reportTaskStatus(@NotNull String resId, @NotNull String taskId, int status) throws JSONException {
        Intrinsics.checkNotNullParameter(resId, "resId");
        Intrinsics.checkNotNullParameter(taskId, "taskId");
        // Copying the field first means the null check and the call see the same reporter; this
        // method maps to reportPull.
        CoverageReporter coverageReporter = this.taskReporter;
        if (coverageReporter != null) {
            coverageReporter.reportPull(resId, taskId, status);
        }
    }

    @Override
    public void preloadRes(@NotNull String resId, @Nullable LoadCallback callback, boolean callInIo) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        // Mask 16 replaces the trailing false with the callee's own default value.
        ResLoader.fetchResInternal$default(this.resLoader, resId, callback, null, callInIo, false, 16, null);
    }

    @Override
    public void reportTaskFailure(@NotNull String resId, @NotNull String taskId, int status) throws JSONException {
        Intrinsics.checkNotNullParameter(resId, "resId");
        Intrinsics.checkNotNullParameter(taskId, "taskId");
        CoverageReporter coverageReporter = this.taskReporter;
        if (coverageReporter != null) {
            // Maps to reportDownload; skipped while taskReporter is null.
            coverageReporter.reportDownload(resId, taskId, status);
        }
    }

    @Override
    public void updateRes(@NotNull String resId, @Nullable LoadCallback callback, boolean callInIo) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        this.resLoader.updateResInternal(resId, callback, callInIo);
    }

    @Override
    public void loadResDefault(@NotNull String resId, @Nullable LoadCallback callback) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        // Routes through the interface's default implementation, passing this instance as the
        // target.
        ResHubApi.DefaultImpls.loadRes(this, resId, callback);
    }

    @Override
    @Nullable
    public Res getLocalRes(@NotNull String resId) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        // Ids rejected by StringsKt.isBlank return null without touching the cache.
        if (StringsKt.isBlank(resId)) {
            return null;
        }
        return this.resCache.get(resId);
    }

    @Override
    public void fetchResBatch(@NotNull Set<String> ids, @Nullable BatchCallback callback) {
        Intrinsics.checkNotNullParameter(ids, "ids");
        // Same loader setup as fetchByIds, but it calls startLoadLatest, and always with false.
        new BatchLoader(ids, callback, this.resLoader, null, 8, null).startLoadLatest(false);
    }

    @Override
    public void fetchResWithTasks(@NotNull Map<String, Long> resAndTaskIds, @Nullable BatchCallback callback) {
        Intrinsics.checkNotNullParameter(resAndTaskIds, "resAndTaskIds");
        // The keys become the id set and the whole map goes in as the fourth argument;
        // startLoadTask(false) runs it.
        new BatchLoader(resAndTaskIds.keySet(), callback, this.resLoader, resAndTaskIds).startLoadTask(false);
    }

    @Override
    public void queueTask(long taskId, @Nullable BatchCallback callback, boolean isAsync) {
        new TaskRunner(this.client, taskId, callback, this.resLoader).queue(isAsync);
    }

    @Override
    public void prefetchRes(@NotNull String resId, @Nullable LoadCallback callback, boolean callInIo) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        // Mask 4 leaves the third argument to its default, so the null passed there is not used.
        ResLoader.prefetchResInternal$default(this.resLoader, resId, callback, null, callInIo, 4, null);
    }

    @Override
    public void fetchIdsAndSync(@NotNull Set<String> ids, @Nullable BatchCallback callback, boolean callInIo) {
        Intrinsics.checkNotNullParameter(ids, "ids");
        // Same as fetchResBatch, except that callInIo is passed through.
        new BatchLoader(ids, callback, this.resLoader, null, 8, null).startLoadLatest(callInIo);
    }

    @Override
    public void loadResNow(@NotNull String resId, @Nullable LoadCallback callback) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        // Mask 12 is 4 plus 8, so both the null and the false are replaced by the callee's
        // defaults; this call does not pin callInIo to false.
        ResLoader.prefetchResInternal$default(this.resLoader, resId, callback, null, false, 12, null);
    }

    @Override
    public long getCurrentVersion() {
        DeliveryClient clientRef = this.client;
        return clientRef != null ? clientRef.getCurrentVersion() : -1;
    }

    @Override
    public void refreshRes(@NotNull String resId, @Nullable LoadCallback callback) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        // Mask 4 hands the third argument, the false here, to the callee's default.
        ResLoader.refreshResInternal$default(this.resLoader, resId, callback, false, 4, null);
    }

    @Override
    public void fetchIdsDefault(@NotNull Set<String> ids, @Nullable BatchCallback callback) {
        Intrinsics.checkNotNullParameter(ids, "ids");
        // Same call as fetchByIds.
        new BatchLoader(ids, callback, this.resLoader, null, 8, null).startLoad(false);
    }

    @Override
    public void prefetchIds(@NotNull Set<String> ids, @Nullable BatchCallback callback, boolean callInIo) {
        Intrinsics.checkNotNullParameter(ids, "ids");
        new BatchLoader(ids, callback, this.resLoader, null, 8, null).startPreloadLatest(callInIo);
    }

    @Override
    public void deleteResFiles(@NotNull Res res) {
        Intrinsics.checkNotNullParameter(res, "res");
        // Files stay on disk while localStore reports the resource in use. Otherwise the local
        // path is deleted first, then originLocal for a ResEntity.
        if (!this.localStore.isInUse(res)) {
            FileUtil.deleteFile(res.getLocalPath());
            ResEntity entity = res instanceof ResEntity ? (ResEntity) res : null;
            if (entity != null) {
                String originLocal = entity.originLocal;
                // A null originLocal throws NullPointerException here, after the local path has
                // already been deleted.
                Intrinsics.checkNotNullExpressionValue(originLocal, "originLocal");
                FileUtil.deleteFile(originLocal);
            }
        }
    }

    @Override
    @Nullable
    public Res loadResFromNet(@NotNull String resId, boolean allowLocal) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        // Blank ids return null before any request, cache or notifier work.
        if (StringsKt.isBlank(resId)) {
            return null;
        }
        // Mask 60 is 4+8+16+32, so STRATEGY_LATEST is kept but callInIo becomes true even though
        // false is passed.
        ResRequest request = createResRequestDefault(this, resId, ResLoader.STRATEGY_LATEST, null, false, null, false, 60, null);
        this.resCache.invalidate(resId);
        ResEntity result = request.load(allowLocal);
        // Listeners are notified with the result even when it is null.
        this.loadNotifier.notifyLoaded(result);
        return result;
    }

    @Override
    public void loadResWithVersion(@NotNull String resId, long version, @Nullable LoadCallback callback, boolean callInIo) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        // Mask 8 leaves the fourth argument, the null, to its default; callInIo is passed through.
        ResLoader.updateVersionInternal$default(this.resLoader, resId, version, callback, null, callInIo, 8, null);
    }

    @Override
    public void watchKeys(@NotNull List<String> keys, @NotNull KeysListener listener) {
        Intrinsics.checkNotNullParameter(keys, "keys");
        Intrinsics.checkNotNullParameter(listener, "listener");
        DeliveryClient clientRef = this.client;
        if (clientRef != null) {
            // Without a client the listener is never registered, and no error is raised.
            clientRef.registerKeysListener(keys, listener);
        }
    }

    @Override
    @NotNull
    public String getSessionKey() {
        String sessionKey;
        DeliveryClient clientRef = this.client;
        // Yields an empty string when there is no client or when the client returns null.
        return (clientRef == null || (sessionKey = clientRef.getSessionKey()) == null) ? "" : sessionKey;
    }

    @Override
    @NotNull
    public ResStatus getResStatus(@NotNull String resId) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        DeliveryClient clientRef = this.client;
        if (clientRef == null) {
            return ResStatus.UNKNOWN;
        }
        // A new checker is built on every call from the local store, the client and the preset
        // store.
        return new ResStatusChecker(this.localStore, clientRef, this.presetStore).check(resId);
    }

    @Override
    public void saveResVersion(@NotNull String resId, long version) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        this.localStore.saveVersion(resId, version);
    }

    @Override
    public void clearInterceptors() {
        this.interceptors.clear();
    }

    @Override
    @Nullable
    public Res getResFromCache(@NotNull String resId) {
        DataItem item;
        Intrinsics.checkNotNullParameter(resId, "resId");
        DeliveryClient clientRef = this.client;
        // Mask 2 leaves the second argument to its default, while true is passed as given; a
        // missing client or a missing item yields null.
        if (clientRef == null || (item = DeliveryClient.getData$default(clientRef, resId, null, true, 2, null)) == null) {
            return null;
        }
        return ResConverter.toRes(item);
    }

    @Override
    public void addInterceptor(@NotNull ResInterceptor interceptor) {
        Intrinsics.checkNotNullParameter(interceptor, "interceptor");
        // Interceptors are only stored in this manager; getInterceptors exposes the same manager
        // to other code.
        this.interceptors.add(interceptor);
    }

    @Override
    public void removeRes(@NotNull String resId, @Nullable LoadCallback callback) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        this.resLoader.removeResInternal(resId, callback);
    }

    @Override
    public void deleteAll() {
        this.localStore.deleteAll();
        DeliveryClient clientRef = this.client;
        if (clientRef != null) {
            clientRef.clearAll();
        }
        // Clears the local store, then client data, then the shared cleaner; a null client skips
        // only the middle step.
        ResCleaner.INSTANCE.clearAll();
    }

    @Override
    public void markResDeleted(@NotNull String resId, boolean isDelete) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        this.localStore.markDeleted(resId, isDelete);
    }

    @Override
    public void setConfig(@Nullable ClientConfig config) {
        DeliveryClient clientRef = this.client;
        if (clientRef != null) {
            clientRef.setConfig(config);
        }
    }

    @NotNull
    public final ResRequest createResRequest(@NotNull String resId, int resLoadStrategy, @Nullable BatchContext batchContext, boolean isIntervalFetch, @Nullable ResEntity resEntity, boolean callInIo) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        ResHubParams currentParams = this.resParams;
        EventReporter eventReporter = null;
        // Requests get the shared reporter only when params exist and enable reporting; otherwise
        // they get null.
        if (currentParams != null && currentParams.isReportEnabled()) {
            eventReporter = this.reporter;
        }
        ResRequest resRequest = new ResRequest(this.appInfo, resId, this.localStore, this.loadNotifier, batchContext, resEntity, callInIo, eventReporter);
        resRequest.init();
        resRequest.setLoadStrategy(resLoadStrategy);
        // The client is read at call time and may be null.
        resRequest.setClient(this.client);
        resRequest.setIntervalFetch(isIntervalFetch);
        return resRequest;
    }

    @Override
    public void deleteLocalRes(@NotNull String resId) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        // Mask 2 leaves the second argument, the false here, to the callee's default.
        LocalResStore.deleteRes$default(this.localStore, resId, false, 2, null);
    }

    @NotNull
    public final InterceptorManager getInterceptors() {
        return this.interceptors;
    }

    @Override
    public void cancelTask(long taskId, @Nullable BatchCallback callback) {
        // Mask 1 replaces the false argument with cancel's default.
        TaskRunner.cancel$default(new TaskRunner(this.client, taskId, callback, this.resLoader), false, 1, null);
    }

    public final void removeLocalVersion(@NotNull String resId) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        this.localStore.removeLocalVersion(resId);
    }

    @Override
    public void addListener(@NotNull ResLoadListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.loadNotifier.addListener(listener);
    }

    public final void initClient(ClientConfig newConfig, InitParams params) {
        // The null check means repeated calls keep the first client and never attach the change
        // listener twice.
        if (this.client == null) {
            // The factory comes from the shared GaldeRel instance and may return null.
            DeliveryClient clientRef = GaldeRel.INSTANCE.getClientFactory().createClient(this.appInfo, newConfig, params);
            this.client = clientRef;
            if (clientRef != null) {
                // Initialization and listener registration run only for a non-null client.
                new ClientInitializer(clientRef, this, this.appInfo).init();
                clientRef.addDataChangeListener(this.dataChangeListener);
            }
        }
    }

    @Override
    public void reportQrCode(@NotNull String qrCodeContent, @Nullable String scene, @Nullable String ext, @Nullable QrCodeCallback callback) {
        Intrinsics.checkNotNullParameter(qrCodeContent, "qrCodeContent");
        DeliveryClient clientRef = this.client;
        if (clientRef != null) {
            clientRef.reportQrCode(qrCodeContent, scene, ext, callback);
        }
    }

    public final void initCoverageReporter() {
        // Builds a storage name for each app, user and environment; for example, appId a1, userId
        // u2 and env test give coverity_a1_u2_test.
        StringBuilder builder = new StringBuilder().append("coverity_");
        builder.append(this.appInfo.getAppId());
        builder.append('_');
        builder.append(this.appInfo.getUserId());
        builder.append('_');
        builder.append(this.appInfo.getEnv());
        String storageName = builder.toString();
        // Storage is created under that name through the shared GaldeRel loader config.
        KeyValueStore storage = GaldeRel.INSTANCE.getLoaderConfig().createStorage(storageName);
        // A null storage from the factory throws NullPointerException here and leaves taskReporter
        // unset.
        Intrinsics.checkNotNullExpressionValue(storage, "storage");
        this.taskReporter = new CoverageReporter(storage, this.client);
    }

    @Override
    public void updateResVersion(@NotNull String resId, long version, @Nullable LoadCallback callback) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        // Mask 24 is 8 plus 16, so the null and the false both take the callee's defaults.
        ResLoader.updateVersionInternal$default(this.resLoader, resId, version, callback, null, false, 24, null);
    }

    public final void touchLocalRes(@NotNull String resId) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        this.localStore.touchLocalRes(resId);
    }

    @Override
    public void setConfigValue(@NotNull String key, @Nullable String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        DeliveryClient clientRef = this.client;
        if (clientRef != null) {
            clientRef.setConfigValue(key, value);
        }
    }

    @Override
    public void syncResAndTasks(@NotNull Map<String, Long> resAndTaskIds, @Nullable BatchCallback callback, boolean callInIo) {
        Intrinsics.checkNotNullParameter(resAndTaskIds, "resAndTaskIds");
        // Same as fetchResWithTasks, but with the caller's callInIo.
        new BatchLoader(resAndTaskIds.keySet(), callback, this.resLoader, resAndTaskIds).startLoadTask(callInIo);
    }

    @Override
    public void runTask(long taskId, @Nullable BatchCallback callback) {
        new TaskRunner(this.client, taskId, callback, this.resLoader).run();
    }

    @Override
    public void reportTaskResult(@NotNull String resId, @NotNull String taskId, int result) throws JSONException {
        Intrinsics.checkNotNullParameter(resId, "resId");
        Intrinsics.checkNotNullParameter(taskId, "taskId");
        CoverageReporter coverageReporter = this.taskReporter;
        if (coverageReporter != null) {
            // Maps to reportLoad; skipped while taskReporter is null.
            coverageReporter.reportLoad(resId, taskId, result);
        }
    }

    @Override
    public void runTaskAsync(long taskId, @Nullable BatchCallback callback) {
        // Mask 1 replaces the false argument with runAsync's default.
        TaskRunner.runAsync$default(new TaskRunner(this.client, taskId, callback, this.resLoader), false, 1, null);
    }

    @Override
    public void fetchIdsSync(@NotNull Set<String> ids, @Nullable BatchCallback callback, boolean callInIo) {
        Intrinsics.checkNotNullParameter(ids, "ids");
        // Same as fetchIdsDefault, except that callInIo is passed through.
        new BatchLoader(ids, callback, this.resLoader, null, 8, null).startLoad(callInIo);
    }

    @Override
    @Nullable
    public DeliveryClient getClient() {
        return this.client;
    }

    @Override
    @Nullable
    public Res getResSync(@NotNull String resId, boolean isUpdate) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        if (StringsKt.isBlank(resId)) {
            return null;
        }
        // Mask 62 is 2+4+8+16+32, so the strategy 0 passed here becomes STRATEGY_LOCAL and
        // callInIo becomes true.
        ResRequest request = createResRequestDefault(this, resId, 0, null, false, null, false, 62, null);
        this.resCache.invalidate(resId);
        ResEntity result = request.load(isUpdate);
        if (result != null) {
            // The local version record is cleared only after a non-null result.
            removeLocalVersion(resId);
        }
        this.loadNotifier.notifyLoaded(result);
        return result;
    }

    @Override
    @Nullable
    public Res getResAtVersion(@NotNull String resId, long version, boolean callInIo) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        if (StringsKt.isBlank(resId)) {
            return null;
        }
        // Mask 60 keeps STRATEGY_VERSION and forces callInIo to true; the callInIo parameter goes
        // to load instead.
        ResRequest request = createResRequestDefault(this, resId, ResLoader.STRATEGY_VERSION, null, false, null, false, 60, null);
        request.setTargetVersion(version);
        this.resCache.invalidate(resId);
        // Returns without notifying listeners, unlike getResSync and loadResFromNet.
        return request.load(callInIo);
    }

    @Override
    public long getVersion(@NotNull String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        DeliveryClient clientRef = this.client;
        return clientRef != null ? clientRef.getVersion(key) : -1;
    }

    @Override
    public boolean isResIdValid(@NotNull String resId) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        return ResIdValidator.INSTANCE.isValid(resId);
    }

    @Override
    public void syncIds(@NotNull Set<String> ids, @Nullable BatchCallback callback) {
        Intrinsics.checkNotNullParameter(ids, "ids");
        // Only starts a config fetch through startFetchConfig; the caller gets no callInIo choice.
        new BatchLoader(ids, callback, this.resLoader, null, 8, null).startFetchConfig();
    }

    @Override
    public boolean isLocalRes(@NotNull Res res) {
        Intrinsics.checkNotNullParameter(res, "res");
        ResEntity entity = res instanceof ResEntity ? (ResEntity) res : null;
        if (entity != null) {
            // Any Res that is not a ResEntity counts as not local.
            return entity.isLocal(this.appInfo);
        }
        return false;
    }

    @Override
    public void clearListeners() {
        this.loadNotifier.clearListeners();
    }

    @Override
    public void updateConfig(@Nullable ClientConfig config) {
        DeliveryClient clientRef = this.client;
        if (clientRef != null) {
            clientRef.updateConfig(config);
        }
    }
}
