/*
 * Declares everything one client offers. It covers single and batch loads with callbacks,
 * synchronous lookups that return a Res or null, version and status queries, interceptors and
 * listeners, delivery tasks with their reports, and access to the delivery client. Every callback
 * parameter is nullable, so a caller may start a load without listening to it, and several loads
 * take a callInIo flag. Three task reports declare JSONException, so their callers must catch or
 * rethrow it.
 */
package api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import callback.ClientConfig;
import callback.KeysListener;
import callback.QrCodeCallback;
import delivery.DeliveryClient;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

/**
 * One client of the SDK: loads, local state, delivery tasks and the delivery client's calls.
 */
public interface ResHubApi {

    void pullTask(long taskId, @Nullable BatchCallback callback, boolean avoidFrequency);

    /**
     * GalderelPlugin calls this with isRelative and callInIo both false; DefaultImpls.loadRes
     * passes false and true.
     */
    void loadRes(@NotNull String resId, @Nullable LoadCallback callback, boolean isRelative, boolean callInIo);

    void fetchByIds(@NotNull Set<String> ids, @Nullable BatchCallback callback);

    /**
     * Declared to throw JSONException, like reportTaskFailure and reportTaskResult, so each caller
     * must catch or rethrow it.
     */
    void reportTaskStatus(@NotNull String resId, @NotNull String taskId, int status) throws JSONException;

    void preloadRes(@NotNull String resId, @Nullable LoadCallback callback, boolean callInIo);

    void reportTaskFailure(@NotNull String resId, @NotNull String taskId, int status) throws JSONException;

    /**
     * GalderelPlugin's loadLatest calls this with callInIo false and replies to Dart from the
     * callback.
     */
    void updateRes(@NotNull String resId, @Nullable LoadCallback callback, boolean callInIo);

    void loadResDefault(@NotNull String resId, @Nullable LoadCallback callback);

    /**
     * Callers must handle null; GalderelPlugin turns a null, or any value that is not a ResEntity,
     * into a null config.
     */
    @Nullable
    Res getLocalRes(@NotNull String resId);

    void fetchResBatch(@NotNull Set<String> ids, @Nullable BatchCallback callback);

    void fetchResWithTasks(@NotNull Map<String, Long> resAndTaskIds, @Nullable BatchCallback callback);

    void queueTask(long taskId, @Nullable BatchCallback callback, boolean isAsync);

    void prefetchRes(@NotNull String resId, @Nullable LoadCallback callback, boolean callInIo);

    void fetchIdsAndSync(@NotNull Set<String> ids, @Nullable BatchCallback callback, boolean callInIo);

    void loadResNow(@NotNull String resId, @Nullable LoadCallback callback);

    long getCurrentVersion();

    void refreshRes(@NotNull String resId, @Nullable LoadCallback callback);

    void fetchIdsDefault(@NotNull Set<String> ids, @Nullable BatchCallback callback);

    void prefetchIds(@NotNull Set<String> ids, @Nullable BatchCallback callback, boolean callInIo);

    void deleteResFiles(@NotNull Res res);

    @Nullable
    Res loadResFromNet(@NotNull String resId, boolean allowLocal);

    void loadResWithVersion(@NotNull String resId, long version, @Nullable LoadCallback callback, boolean callInIo);

    void watchKeys(@NotNull List<String> keys, @NotNull KeysListener listener);

    @NotNull
    String getSessionKey();

    /**
     * Never null; GalderelPlugin's getLatest returns the local copy only for LATEST or PRESET.
     */
    @NotNull
    ResStatus getResStatus(@NotNull String resId);

    void saveResVersion(@NotNull String resId, long version);

    void clearInterceptors();

    /**
     * Read by GalderelPlugin's getFetchedResConfig, which converts the result the same way as
     * getLocalRes.
     */
    @Nullable
    Res getResFromCache(@NotNull String resId);

    /**
     * Each interceptor is asked before a load, and one that returns true makes that load fail, as
     * ResInterceptor describes.
     */
    void addInterceptor(@NotNull ResInterceptor interceptor);

    void removeRes(@NotNull String resId, @Nullable LoadCallback callback);

    void deleteAll();

    void markResDeleted(@NotNull String resId, boolean isDelete);

    void setConfig(@Nullable ClientConfig config);

    void deleteLocalRes(@NotNull String resId);

    void cancelTask(long taskId, @Nullable BatchCallback callback);

    void addListener(@NotNull ResLoadListener listener);

    void reportQrCode(@NotNull String qrCodeContent, @Nullable String scene, @Nullable String ext, @Nullable QrCodeCallback callback);

    void updateResVersion(@NotNull String resId, long version, @Nullable LoadCallback callback);

    void setConfigValue(@NotNull String key, @Nullable String value);

    void syncResAndTasks(@NotNull Map<String, Long> resAndTaskIds, @Nullable BatchCallback callback, boolean callInIo);

    void runTask(long taskId, @Nullable BatchCallback callback);

    void reportTaskResult(@NotNull String resId, @NotNull String taskId, int result) throws JSONException;

    void runTaskAsync(long taskId, @Nullable BatchCallback callback);

    void fetchIdsSync(@NotNull Set<String> ids, @Nullable BatchCallback callback, boolean callInIo);

    /**
     * May be null; GalderelPlugin checks for null and then skips tracking the event.
     */
    @Nullable
    DeliveryClient getClient();

    @Nullable
    Res getResSync(@NotNull String resId, boolean isUpdate);

    @Nullable
    Res getResAtVersion(@NotNull String resId, long version, boolean callInIo);

    long getVersion(@NotNull String key);

    boolean isResIdValid(@NotNull String resId);

    void syncIds(@NotNull Set<String> ids, @Nullable BatchCallback callback);

    boolean isLocalRes(@NotNull Res res);

    void clearListeners();

    void updateConfig(@Nullable ClientConfig config);

    /**
     * Holds the default-argument form of loadRes.
     */
    final class DefaultImpls {

        private DefaultImpls() {
        }

        /** loadRes with isRelative false and callInIo true. */
        public static void loadRes(@NotNull ResHubApi api, @NotNull String resId, @Nullable LoadCallback callback) {
            // This default passes callInIo true, unlike GalderelPlugin's load, which passes false.
            api.loadRes(resId, callback, false, true);
        }
    }
}
