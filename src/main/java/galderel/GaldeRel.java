/*
 * Keeps process-wide settings for resource clients and hands out one cached client per app id,
 * target and environment. init or configure must first store the context and the download, network
 * and report delegates, because getOrCreateClient calls ensureInitialized and throws without them.
 * Several getters prefer values from ResHubParams once params is set and fall back to the static
 * flags otherwise. The loader is swapped from a no-op one to a DefaultLoader when params are
 * prebundled or an update is required. Clients live in the static clients map, and a static task
 * queue can be replaced as a whole.
 */
package galderel;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.CacheManager;
import api.ClientFactory;
import api.InitParams;
import api.ConfigProvider;
import api.DownloadPolicy;
import api.ResInterceptor;
import api.NetworkConfig;
import api.ResApi;
import api.ResHubApi;
import api.ResHubParams;
import api.Target;
import api.TaskFactory;
import callback.ClientConfig;
import defaults.DefaultNetworkConfig;
import defaults.NoopLoader;
import delegate.DownloadDelegate;
import delegate.NetworkDelegate;
import errors.ErrorBuilder;
import errors.ErrorInfo;
import internal.DefaultLoader;
import internal.DefaultNetworkDelegate;
import kotlin.jvm.internal.Intrinsics;
import loading.Loader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import report.ReportDelegate;
import source.Source;
import stats.Analytics;
import store.ResourceStore;
import task.Task;
import util.DefaultAnalytics;
import util.DefaultResourceStore;
import util.Tracker;

/**
 * Process-wide entry point. Every field is static, so INSTANCE and any other GaldeRel share one
 * configuration, one client map and one task queue.
 */
public final class GaldeRel implements ResApi {

    @NotNull
    public static final String ONLINE = "online";

    @NotNull
    public static final String VALUE_ONE = "1";

    @NotNull
    public static final String RES_HUB = "res_hub";

    @NotNull
    public static final String STORE = "store";

    /**
     * Store name handed to every DefaultLoader that init and configure create.
     */
    public static final String CONFIG_STORE_NAME = "galderel_configs";

    public static final GaldeRel INSTANCE = new GaldeRel();

    @NotNull
    public static ClientFactory clientFactory = new DefaultClientFactory();

    /**
     * Flags with no initializer start false; compressEnabled, updateCheck, forceUpdate,
     * offlineMode and autoStart start true.
     */
    public static boolean cacheEnabled;
    public static boolean debugEnabled;
    /**
     * Read by isCompressEnabled only while params is null; once params is set, the params'
     * compressed flag decides and this value is ignored.
     */
    public static boolean compressEnabled = true;
    /**
     * Same rule as compressEnabled: isCrashReportEnabled consults it only when no params are set.
     */
    public static boolean crashReportEnabled;
    public static boolean updateCheck = true;
    public static boolean forceUpdate = true;
    /**
     * configure ORs its argument into this flag, so configure can raise it but never clear it;
     * isUpdateNeeded also treats prebundled params as needing an update.
     */
    public static boolean updateRequired;
    public static boolean legacyMode;
    public static boolean verboseLogging;
    public static boolean strictMode;
    public static boolean sandboxMode;
    public static boolean preloadEnabled;
    public static boolean offlineMode = true;
    public static boolean autoStart = true;
    public static boolean retryOnFail;
    public static boolean preferCache;
    public static boolean autoClean;
    public static boolean skipVerify;

    @NotNull
    public static Application context;

    /**
     * Null until init or setParams; hasParams must be checked before getParams, which throws while
     * it is unset.
     */
    @NotNull
    public static ResHubParams params;

    /**
     * These three delegates, together with context, are what isInitialized requires; each getter
     * throws while its field is unset.
     */
    @NotNull
    public static DownloadDelegate downloadDelegate;

    @NotNull
    public static NetworkDelegate networkDelegate;

    @NotNull
    public static ReportDelegate reportDelegate;

    /**
     * Starts as a NoopLoader; init with prebundled params or configure with an update required
     * replaces it with a new DefaultLoader, and setLoader can replace it at any time.
     */
    @NotNull
    public static Loader loader = new NoopLoader();

    @NotNull
    public static Loader.Config loaderConfig = new DefaultLoader.Config(null, 1, null);

    @Nullable
    public static ConfigProvider configProvider;

    @NotNull
    public static Analytics analytics = new DefaultAnalytics(false, 1, null);

    @NotNull
    public static TaskFactory taskFactory = new DefaultTaskFactory();

    @NotNull
    public static CacheManager cacheManager = new DefaultCacheManager();

    @Nullable
    public static DownloadPolicy downloadPolicy;

    @NotNull
    public static Source primarySource = new DefaultSource();

    /**
     * Null until setFallbackSource is called, whereas primarySource starts with a DefaultSource.
     */
    @Nullable
    public static Source fallbackSource;

    @NotNull
    public static ResourceStore resourceStore = new DefaultResourceStore();

    @NotNull
    public static NetworkConfig networkConfig = new DefaultNetworkConfig();

    @NotNull
    public static ResMode mode = ResMode.OVERRIDE;

    /**
     * Read by getBaseUrl; resolveBaseUrl reads params and AppInfo and never this field.
     */
    @NotNull
    public static String baseUrl = "";

    public static long cacheTtl = 10800000L;

    /**
     * The key is appId, target name and env joined with no separator. getOrCreateClient reads and
     * fills the map while holding the monitor of the instance it is called on, because a HashMap
     * has no locking of its own.
     */
    public static HashMap<String, GaldeRelImpl> clients = new HashMap<>();

    /**
     * The list object itself never changes: replaceTaskQueue swaps its contents and getTaskQueue
     * returns this same live list. Callers that keep the reference see later replacements, and
     * their own edits change the shared queue.
     */
    @NotNull
    public static final ArrayList<Task> taskQueue = new ArrayList<>();

    public final boolean isPreloadEnabled() {
        return preloadEnabled;
    }

    public final void setLoader(@NotNull Loader loader) {
        // Setters with this check throw on null before writing, so the @NotNull fields they guard
        // stay non-null through setters.
        Intrinsics.checkNotNullParameter(loader, "<set-?>");
        // Writes the static field, so the new loader applies to every GaldeRel; a later init with
        // prebundled params or configure with an update required overwrites it again.
        this.loader = loader;
    }

    @NotNull
    public final Loader getLoader() {
        return this.loader;
    }

    public final void setConfigProvider(@Nullable ConfigProvider configProvider) {
        this.configProvider = configProvider;
    }

    @Nullable
    public final ConfigProvider getConfigProvider() {
        return this.configProvider;
    }

    public final void setLoaderConfig(@NotNull Loader.Config config) {
        Intrinsics.checkNotNullParameter(config, "<set-?>");
        this.loaderConfig = config;
    }

    @NotNull
    public final Loader.Config getLoaderConfig() {
        return this.loaderConfig;
    }

    public final void setAnalytics(@NotNull Analytics analytics) {
        Intrinsics.checkNotNullParameter(analytics, "<set-?>");
        this.analytics = analytics;
    }

    @NotNull
    public final Analytics getAnalytics() {
        return this.analytics;
    }

    public final void setTaskFactory(@NotNull TaskFactory taskFactory) {
        Intrinsics.checkNotNullParameter(taskFactory, "<set-?>");
        this.taskFactory = taskFactory;
    }

    @NotNull
    public final TaskFactory getTaskFactory() {
        return this.taskFactory;
    }

    public final void setCacheManager(@NotNull CacheManager cacheManager) {
        Intrinsics.checkNotNullParameter(cacheManager, "<set-?>");
        this.cacheManager = cacheManager;
    }

    @NotNull
    public final CacheManager getCacheManager() {
        return this.cacheManager;
    }

    public final void setResourceStore(@NotNull ResourceStore resourceStore) {
        Intrinsics.checkNotNullParameter(resourceStore, "<set-?>");
        this.resourceStore = resourceStore;
    }

    @NotNull
    public final ResourceStore getResourceStore() {
        return this.resourceStore;
    }

    /**
     * Precedence is the AppInfo's base URL when it is non-null, then the params' base URL, then
     * the empty string. For example, a null key with params holding "a" gives "a". A key whose
     * base URL is "" gives "" even when params hold "a", because only null falls through.
     */
    @NotNull
    public final String resolveBaseUrl(@Nullable AppInfo key) {
        String baseUrl = "";
        if (hasParams()) {
            baseUrl = getParams().getBaseUrl();
        }
        // A null key is handled like a key with no base URL.
        String keyBaseUrl = key != null ? key.getBaseUrl() : null;
        return keyBaseUrl != null ? keyBaseUrl : baseUrl;
    }

    /**
     * Same precedence as resolveBaseUrl, applied to the CDN URL: the AppInfo value if non-null,
     * else the params value, else the empty string.
     */
    @NotNull
    public final String resolveCdnUrl(@Nullable AppInfo key) {
        String cdnUrl = "";
        if (hasParams()) {
            cdnUrl = getParams().getCdnUrl();
        }
        String keyCdnUrl = key != null ? key.getCdnUrl() : null;
        return keyCdnUrl != null ? keyCdnUrl : cdnUrl;
    }

    /**
     * Guards every getParams call in this class, since getParams throws while params is unset.
     */
    public final boolean hasParams() {
        return params != null;
    }

    public final void setClientFactory(@NotNull ClientFactory clientFactory) {
        Intrinsics.checkNotNullParameter(clientFactory, "<set-?>");
        this.clientFactory = clientFactory;
    }

    @NotNull
    public final ClientFactory getClientFactory() {
        return this.clientFactory;
    }

    public final void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public final boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    public final void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public final boolean isDebugEnabled() {
        return this.debugEnabled;
    }

    /**
     * With params set, this returns the params' crash-report flag and ignores crashReportEnabled,
     * so configure's enableCrashReport only matters before params exist.
     */
    public final boolean isCrashReportEnabled() {
        if (!hasParams()) {
            return this.crashReportEnabled;
        }
        return getParams().isCrashReport();
    }

    public final void setUpdateCheck(boolean updateCheck) {
        this.updateCheck = updateCheck;
    }

    public final boolean isUpdateCheck() {
        return this.updateCheck;
    }

    public final void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public final boolean isForceUpdate() {
        return this.forceUpdate;
    }

    /**
     * With params set, the result is prebundled OR updateRequired; for example, prebundled params
     * with updateRequired false still give true. Without params, only updateRequired counts.
     */
    public final boolean isUpdateNeeded() {
        if (hasParams()) {
            return getParams().isPrebundled() || this.updateRequired;
        }
        return this.updateRequired;
    }

    public final void setLegacyMode(boolean legacyMode) {
        this.legacyMode = legacyMode;
    }

    public final boolean isLegacyMode() {
        return this.legacyMode;
    }

    public final void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public final boolean isVerboseLogging() {
        return this.verboseLogging;
    }

    public final void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    public final boolean isStrictMode() {
        return this.strictMode;
    }

    public final void setSandboxMode(boolean sandboxMode) {
        this.sandboxMode = sandboxMode;
    }

    public final boolean isSandboxMode() {
        return this.sandboxMode;
    }

    @NotNull
    public final ReportDelegate getReportDelegate() {
        // The field is @NotNull yet null until set, so this check turns an early read into an
        // UninitializedPropertyAccessException naming the property; hasReportDelegate lets callers
        // test first without the exception.
        ReportDelegate reportDelegate = this.reportDelegate;
        if (reportDelegate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reportDelegate");
        }
        return reportDelegate;
    }

    public final void setReportDelegate(@NotNull ReportDelegate reportDelegate) {
        Intrinsics.checkNotNullParameter(reportDelegate, "<set-?>");
        this.reportDelegate = reportDelegate;
    }

    public final boolean hasReportDelegate() {
        return this.reportDelegate != null;
    }

    @NotNull
    public final DownloadDelegate getDownloadDelegate() {
        // Same pattern as getReportDelegate: throws until init, configure or setDownloadDelegate
        // stores a delegate.
        DownloadDelegate downloadDelegate = this.downloadDelegate;
        if (downloadDelegate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("downloadDelegate");
        }
        return downloadDelegate;
    }

    public final void setDownloadDelegate(@NotNull DownloadDelegate downloadDelegate) {
        Intrinsics.checkNotNullParameter(downloadDelegate, "<set-?>");
        this.downloadDelegate = downloadDelegate;
    }

    @NotNull
    public final NetworkDelegate getNetworkDelegate() {
        // Throws until a network delegate is stored by init, configure or setNetworkDelegate.
        NetworkDelegate networkDelegate = this.networkDelegate;
        if (networkDelegate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("networkDelegate");
        }
        return networkDelegate;
    }

    public final void setNetworkDelegate(@NotNull NetworkDelegate networkDelegate) {
        Intrinsics.checkNotNullParameter(networkDelegate, "<set-?>");
        this.networkDelegate = networkDelegate;
    }

    public final void setContext(@NotNull Application application) {
        Intrinsics.checkNotNullParameter(application, "<set-?>");
        this.context = application;
    }

    @NotNull
    public final Application getContext() {
        // Throws until init, configure or setContext stores an Application.
        Application application = this.context;
        if (application == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
        }
        return application;
    }

    /**
     * Params is not part of this check, so configure alone, which never sets params, makes the
     * class count as initialized.
     */
    public final boolean isInitialized() {
        return this.context != null && this.downloadDelegate != null && this.networkDelegate != null && this.reportDelegate != null;
    }

    public final void setParams(@NotNull ResHubParams resParams) {
        Intrinsics.checkNotNullParameter(resParams, "<set-?>");
        // Unlike init, setting params here does not swap the loader, even when the params are
        // prebundled.
        this.params = resParams;
    }

    @NotNull
    public final ResHubParams getParams() {
        ResHubParams resParams = this.params;
        if (resParams == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
        }
        return resParams;
    }

    public final void setMode(@NotNull ResMode resMode) {
        Intrinsics.checkNotNullParameter(resMode, "<set-?>");
        this.mode = resMode;
    }

    @NotNull
    public final ResMode getMode() {
        return this.mode;
    }

    public final boolean isOfflineMode() {
        return this.offlineMode;
    }

    public final void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public final boolean isAutoStart() {
        return this.autoStart;
    }

    public final void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @NotNull
    public final String getBaseUrl() {
        return this.baseUrl;
    }

    public final void setBaseUrl(@NotNull String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.baseUrl = str;
    }

    public final long getCacheTtl() {
        return this.cacheTtl;
    }

    public final void setCacheTtl(long cacheTtl) {
        this.cacheTtl = cacheTtl;
    }

    public final boolean isRetryOnFail() {
        return this.retryOnFail;
    }

    public final void setRetryOnFail(boolean retryOnFail) {
        this.retryOnFail = retryOnFail;
    }

    public final boolean isPreferCache() {
        return this.preferCache;
    }

    public final void setPreferCache(boolean preferCache) {
        this.preferCache = preferCache;
    }

    public final boolean isAutoClean() {
        return this.autoClean;
    }

    public final void setAutoClean(boolean autoClean) {
        this.autoClean = autoClean;
    }

    public final boolean isSkipVerify() {
        return this.skipVerify;
    }

    public final void setSkipVerify(boolean skipVerify) {
        this.skipVerify = skipVerify;
    }

    @NotNull
    public final NetworkConfig getNetworkConfig() {
        return this.networkConfig;
    }

    public final void setNetworkConfig(@NotNull NetworkConfig networkConfig) {
        Intrinsics.checkNotNullParameter(networkConfig, "<set-?>");
        this.networkConfig = networkConfig;
    }

    @Nullable
    public final DownloadPolicy getDownloadPolicy() {
        return this.downloadPolicy;
    }

    public final void setDownloadPolicy(@Nullable DownloadPolicy downloadPolicy) {
        this.downloadPolicy = downloadPolicy;
    }

    @Nullable
    public final Source getFallbackSource() {
        return this.fallbackSource;
    }

    public final void setFallbackSource(@Nullable Source source) {
        this.fallbackSource = source;
    }

    @NotNull
    public final Source getPrimarySource() {
        return this.primarySource;
    }

    public final void setPrimarySource(@NotNull Source source) {
        Intrinsics.checkNotNullParameter(source, "<set-?>");
        this.primarySource = source;
    }

    public final void replaceTaskQueue(@NotNull List<? extends Task> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        // Clearing and refilling keeps the same list object that getTaskQueue hands out; passing
        // that very list here leaves the queue empty, since it is cleared before the copy.
        this.taskQueue.clear();
        this.taskQueue.addAll(list);
    }

    @NotNull
    public final ArrayList<Task> getTaskQueue() {
        return this.taskQueue;
    }

    /**
     * The params' compressed flag wins when params are set; otherwise the static flag is used,
     * which starts true.
     */
    public final boolean isCompressEnabled() {
        if (!hasParams()) {
            return this.compressEnabled;
        }
        return getParams().isCompressed();
    }

    /**
     * Returns at once when the context and all three delegates are set; otherwise it builds an
     * ErrorInfo with code 10002 in a new ErrorBuilder and throws IllegalStateException.
     */
    public final void ensureInitialized() {
        if (isInitialized()) {
            return;
        }
        ErrorBuilder errorBuilder = new ErrorBuilder(null, 1, null);
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setCode(10002);
        errorBuilder.addError(errorInfo);
        throw new IllegalStateException("GaldeRel Not Initialized.");
    }

    /**
     * Stores all five values, overwriting any earlier init or configure. Only prebundled params
     * swap the loader; with other params the current loader, possibly a DefaultLoader from an
     * earlier call, is kept rather than reset.
     */
    public final void init(@NotNull Application context, @NotNull ResHubParams params, @NotNull DownloadDelegate downloadDelegate, @NotNull NetworkDelegate networkDelegate, @NotNull ReportDelegate reportDelegate) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(downloadDelegate, "downloadDelegate");
        Intrinsics.checkNotNullParameter(networkDelegate, "networkDelegate");
        Intrinsics.checkNotNullParameter(reportDelegate, "reportDelegate");
        this.context = context;
        this.params = params;
        this.downloadDelegate = downloadDelegate;
        this.networkDelegate = networkDelegate;
        this.reportDelegate = reportDelegate;
        // Each prebundled init creates a new DefaultLoader on the shared store name, replacing any
        // loader set before.
        if (params.isPrebundled()) {
            this.loader = new DefaultLoader(CONFIG_STORE_NAME, null, 2, null);
        }
    }

    /**
     * Bit 3 of mask (value 8) marks networkDelegate as omitted. The parameters are counted from 0
     * after galdeRel, so application is bit 0. When set, a DefaultNetworkDelegate for the
     * application is used.
     */
    public static void init$default(GaldeRel galdeRel, Application application, ResHubParams resParams, DownloadDelegate downloadDelegate, NetworkDelegate networkDelegate, ReportDelegate reportDelegate, int mask, Object marker) {
        if ((mask & 8) != 0) {
            networkDelegate = new DefaultNetworkDelegate(application, 0, 0, 6, null);
        }
        galdeRel.init(application, resParams, downloadDelegate, networkDelegate, reportDelegate);
    }

    /**
     * Sets the context and delegates like init but leaves params untouched, so without an earlier
     * init the params-dependent getters keep using the static flags. A null Boolean leaves the
     * matching setting as it was.
     */
    public final void configure(@NotNull Application context, @NotNull DownloadDelegate downloadDelegate, @NotNull NetworkDelegate networkDelegate, @NotNull ReportDelegate reportDelegate, @Nullable Boolean updateRequired, @Nullable Boolean compress, @Nullable Boolean enableCrashReport) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(downloadDelegate, "downloadDelegate");
        Intrinsics.checkNotNullParameter(networkDelegate, "networkDelegate");
        Intrinsics.checkNotNullParameter(reportDelegate, "reportDelegate");
        this.context = context;
        this.downloadDelegate = downloadDelegate;
        this.networkDelegate = networkDelegate;
        this.reportDelegate = reportDelegate;
        if (updateRequired != null) {
            // Example: if updateRequired is already true, an argument of false still gives true,
            // so the loader is replaced again with a new DefaultLoader unless params are
            // prebundled.
            boolean required = this.updateRequired || updateRequired.booleanValue();
            this.updateRequired = required;
            // Prebundled params already switch to the config loader in init()
            if (required && !(hasParams() && getParams().isPrebundled())) {
                this.loader = new DefaultLoader(CONFIG_STORE_NAME, null, 2, null);
            }
        }
        // Stored even when params exist, though isCompressEnabled then reads the params instead.
        if (compress != null) {
            this.compressEnabled = compress.booleanValue();
        }
        if (enableCrashReport != null) {
            this.crashReportEnabled = enableCrashReport.booleanValue();
        }
    }

    /**
     * Mask bits map to parameters counted from 0 after galdeRel: 4 = networkDelegate, 16 =
     * updateRequired, 32 = compress, 64 = enableCrashReport. For example, mask 4 | 16 = 20 uses
     * the default network delegate and leaves updateRequired unchanged.
     */
    public static void configure$default(GaldeRel galdeRel, Application application, DownloadDelegate downloadDelegate, NetworkDelegate networkDelegate, ReportDelegate reportDelegate, Boolean updateRequired, Boolean compress, Boolean enableCrashReport, int mask, Object marker) {
        if ((mask & 4) != 0) {
            networkDelegate = new DefaultNetworkDelegate(application, 0, 0, 6, null);
        }
        Boolean resolvedUpdateRequired = (mask & 16) != 0 ? null : updateRequired;
        Boolean resolvedCompress = (mask & 32) != 0 ? null : compress;
        if ((mask & 64) != 0) {
            enableCrashReport = null;
        }
        galdeRel.configure(application, downloadDelegate, networkDelegate, reportDelegate, resolvedUpdateRequired, resolvedCompress, enableCrashReport);
    }

    /**
     * Returns the cached client for the same appId, target and env, and creates one only on the
     * first request. A cached client is returned as is, so a later call's appKey, callback,
     * interceptor and options are ignored.
     */
    @Override
    @NotNull
    public synchronized ResHubApi getOrCreateClient(@NotNull String appId, @NotNull String appKey, @NotNull Target target, @NotNull String env, @Nullable ClientConfig callback, @Nullable ResInterceptor interceptor, @Nullable InitParams options) {
        GaldeRelImpl galdeRelImpl;
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(appKey, "appKey");
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(env, "env");
        // Throws before the map is touched if init or configure has not supplied the context and
        // delegates.
        ensureInitialized();
        // Flushes the tracker on every call, whether or not a client is created.
        Tracker.INSTANCE.flush();
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(appId);
        keyBuilder.append(target.name());
        keyBuilder.append(env);
        // For example, appId "a1", a target whose name() is "T" and env "prod" give the key
        // "a1Tprod".
        String clientId = keyBuilder.toString();
        GaldeRelImpl existing = this.clients.get(clientId);
        if (existing == null) {
            // With null options, the secret, channel, base URL, version name and CDN URL all reach
            // AppInfo as null.
            ResHubParams optionParams = options != null ? options.getParams() : null;
            AppInfo clientKey = new AppInfo(appId, appKey, target, env,
                    options != null ? options.getSecret() : null,
                    optionParams != null ? optionParams.getChannel() : null,
                    optionParams != null ? optionParams.getBaseUrl() : null,
                    optionParams != null ? optionParams.getVersionName() : null,
                    optionParams != null ? optionParams.getCdnUrl() : null);
            galdeRelImpl = new GaldeRelImpl(clientKey, callback, options);
            // The interceptor is attached only when the client is first created.
            if (interceptor != null) {
                galdeRelImpl.addInterceptor(interceptor);
            }
            this.clients.put(clientId, galdeRelImpl);
        } else {
            galdeRelImpl = existing;
        }
        return galdeRelImpl;
    }

    /**
     * Mask bit 1 drops the passed key, so the result comes from params or is the empty string.
     */
    public static String resolveBaseUrl$default(GaldeRel galdeRel, AppInfo clientKey, int mask, Object marker) {
        if ((mask & 1) != 0) {
            clientKey = null;
        }
        return galdeRel.resolveBaseUrl(clientKey);
    }

    /**
     * Same as resolveBaseUrl$default, but for the CDN URL.
     */
    public static String resolveCdnUrl$default(GaldeRel galdeRel, AppInfo clientKey, int mask, Object marker) {
        if ((mask & 1) != 0) {
            clientKey = null;
        }
        return galdeRel.resolveCdnUrl(clientKey);
    }

    /**
     * Forwards to ResApi's default implementation with the same arguments.
     */
    @Override
    @NotNull
    public ResHubApi createClient(@NotNull String appId, @NotNull String appKey, @NotNull Target target, @NotNull String env, @Nullable ClientConfig resCallback) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(appKey, "appKey");
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(env, "env");
        return ResApi.DefaultImpls.createClient(this, appId, appKey, target, env, resCallback);
    }

    /**
     * This overload and the two-argument one below also forward to ResApi's default
     * implementation.
     */
    @Override
    @NotNull
    public ResHubApi createClient(@NotNull String appId, @NotNull String appKey, @NotNull Target target, @NotNull String env) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(appKey, "appKey");
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(env, "env");
        return ResApi.DefaultImpls.createClient(this, appId, appKey, target, env);
    }

    @Override
    @NotNull
    public ResHubApi createClient(@NotNull String appId, @NotNull String appKey) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(appKey, "appKey");
        return ResApi.DefaultImpls.createClient(this, appId, appKey);
    }
}
