package delivery;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import api.InitParams;
import api.ResHubParams;
import callback.ClientConfig;
import callback.DataChangeListener;
import callback.KeysListener;
import callback.QrCodeCallback;
import common.Logger;
import data.DataItem;
import galderel.AppInfo;
import galderel.GaldeRel;
import report.EventReporter;
import util.Tracker;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the configs of one app and env from the config server at GaldeRel.INSTANCE.resolveBaseUrl(appInfo) through
 * GaldeRel's network delegate, and keeps them with the set's version and the session key (in memory).
 * A fetch sends the set version held (unless disable304), so an unchanged set is answered 304.
 */
public class DeliveryClient implements EventReporter {
    private static final String TAG = "DeliveryClient";

    @NotNull
    private final AppInfo appInfo;
    @Nullable
    private final InitParams params;
    @Nullable
    private volatile ClientConfig config;
    private final Map<String, DataItem> items = new LinkedHashMap<>();
    private long currentVersion = -1;
    @Nullable
    private String sessionKey;
    private final Map<String, String> configValues = new HashMap<>();
    private final List<DataChangeListener> dataChangeListeners = new CopyOnWriteArrayList<>();
    private final List<KeysWatch> keysWatches = new CopyOnWriteArrayList<>();
    /** One fetch at a time, so answers apply in order. */
    private final Object fetchLock = new Object();

    public DeliveryClient(@NotNull AppInfo appInfo, @Nullable ClientConfig config, @Nullable InitParams params) {
        Intrinsics.checkNotNullParameter(appInfo, "appInfo");
        this.appInfo = appInfo;
        this.config = config;
        this.params = params;
    }

    /**
     * Synchronous full fetch; true on success (304 included). Fires the data-change and keys listeners for what
     * changed, then tells the ClientConfig.
     */
    public boolean fetch(boolean disable304) {
        boolean success;
        String message = null;
        synchronized (this.fetchLock) {
            try {
                message = doFetch(disable304);
            } catch (JSONException | RuntimeException e) {
                Logger.error(TAG, "fetch failed", e);
                message = String.valueOf(e);
            }
            success = message == null;
        }
        ClientConfig c = this.config;
        if (c != null) {
            c.onFetchResult(success, message);
        }
        return success;
    }

    /** Null on success, else why it failed. */
    @Nullable
    private String doFetch(boolean disable304) throws JSONException {
        long held = disable304 ? -1 : getCurrentVersion();
        JSONObject body = new JSONObject()
                .put("appId", this.appInfo.getAppId())
                .put("appKey", this.appInfo.getAppKey())
                .put("target", String.valueOf(this.appInfo.getTarget()))
                .put("env", this.appInfo.getEnv())
                .put("userId", this.appInfo.getUserId())
                .put("version", held)
                .put("params", new JSONObject(customParams()));
        JSONObject answer = call("POST", "/config", body.toString());
        if (answer == null) {
            return "config request failed";
        }
        if (answer.length() == 0) {
            // 304: the held set is current.
            return held >= 0 ? null : "empty answer";
        }
        if (answer.optInt("code", -1) != 0) {
            return "server answered " + answer;
        }
        Map<String, DataItem> fresh = new LinkedHashMap<>();
        JSONArray list = answer.optJSONArray("items");
        for (int i = 0; list != null && i < list.length(); i++) {
            DataItem item = toItem(list.getJSONObject(i));
            fresh.put(item.getKey(), item);
        }
        Map<String, DataItem[]> changes = new LinkedHashMap<>();
        synchronized (this) {
            for (DataItem item : fresh.values()) {
                DataItem old = this.items.get(item.getKey());
                if (old == null || old.getVersion() != item.getVersion() || !String.valueOf(old.getValue()).equals(item.getValue())) {
                    changes.put(item.getKey(), new DataItem[]{old, item});
                }
            }
            for (DataItem old : this.items.values()) {
                if (!fresh.containsKey(old.getKey())) {
                    changes.put(old.getKey(), new DataItem[]{old, null});
                }
            }
            this.items.clear();
            this.items.putAll(fresh);
            this.currentVersion = answer.optLong("version", -1);
            String key = answer.optString("sessionKey", "");
            if (key.length() > 0) {
                this.sessionKey = key;
            }
        }
        Logger.debug(TAG, "fetched set " + this.currentVersion + ", " + changes.size() + " changed");
        for (Map.Entry<String, DataItem[]> change : changes.entrySet()) {
            for (DataChangeListener l : this.dataChangeListeners) {
                l.onDataChange(change.getKey(), change.getValue()[0], change.getValue()[1]);
            }
        }
        for (KeysWatch watch : this.keysWatches) {
            Map<String, DataItem> heard = new LinkedHashMap<>();
            for (String key : watch.keys) {
                if (changes.containsKey(key)) {
                    heard.put(key, changes.get(key)[1]);
                }
            }
            if (!heard.isEmpty()) {
                watch.listener.onKeysChanged(heard);
            }
        }
        return null;
    }

    /** The held item; when none is held and !localOnly, fetches and looks again. def when still none. */
    @Nullable
    public DataItem getData(@NotNull String key, @Nullable DataItem def, boolean localOnly) {
        Intrinsics.checkNotNullParameter(key, "key");
        DataItem item = held(key);
        if (item == null && !localOnly) {
            fetch(false);
            item = held(key);
        }
        return item != null ? item : def;
    }

    /** Kotlin default-argument helper: mask 2 gives def null, 4 localOnly false. */
    public static DataItem getData$default(DeliveryClient client, String key, DataItem def, boolean localOnly, int mask, Object marker) {
        if ((mask & 2) != 0) {
            def = null;
        }
        if ((mask & 4) != 0) {
            localOnly = false;
        }
        return client.getData(key, def, localOnly);
    }

    /** That one version's config from the server; null when there is none or the request failed. */
    @Nullable
    public DataItem fetchVersion(@NotNull String key, long version) {
        Intrinsics.checkNotNullParameter(key, "key");
        try {
            JSONObject answer = call("GET", "/config/version?id=" + encode(key) + "&version=" + version, null);
            JSONObject item = answer != null && answer.optInt("code", -1) == 0 ? answer.optJSONObject("item") : null;
            return item != null ? toItem(item) : null;
        } catch (JSONException e) {
            Logger.error(TAG, "fetchVersion " + key + "@" + version + " failed", e);
            return null;
        }
    }

    /** The latest configs the server published under taskId; null when the request failed. */
    @Nullable
    public List<DataItem> fetchTask(long taskId) {
        try {
            JSONObject answer = call("GET", "/config/task?taskId=" + taskId, null);
            if (answer == null || answer.optInt("code", -1) != 0) {
                return null;
            }
            List<DataItem> out = new ArrayList<>();
            JSONArray list = answer.optJSONArray("items");
            for (int i = 0; list != null && i < list.length(); i++) {
                out.add(toItem(list.getJSONObject(i)));
            }
            return out;
        } catch (JSONException e) {
            Logger.error(TAG, "fetchTask " + taskId + " failed", e);
            return null;
        }
    }

    /** The held item's version, -1 when unknown. */
    public long getVersion(@NotNull String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        DataItem item = held(key);
        return item != null ? item.getVersion() : -1;
    }

    /** The set's version, -1 before the first successful fetch. */
    public synchronized long getCurrentVersion() {
        return this.currentVersion;
    }

    /** Null before the first fetch. */
    @Nullable
    public synchronized String getSessionKey() {
        return this.sessionKey;
    }

    /** A custom param sent with later fetches; a null value drops it. */
    public void setConfigValue(@NotNull String key, @Nullable String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        synchronized (this.configValues) {
            if (value == null) {
                this.configValues.remove(key);
            } else {
                this.configValues.put(key, value);
            }
        }
    }

    public void setConfig(@Nullable ClientConfig config) {
        this.config = config;
    }

    /** Replaces the ClientConfig and fetches again on a background thread; the new one is told the result. */
    public void updateConfig(@Nullable ClientConfig config) {
        this.config = config;
        new Thread(() -> fetch(false), "galderel-update-" + this.appInfo.getAppId()).start();
    }

    /**
     * Posts the QR-code content to the server on a background thread; the callback hears the server's answer there.
     */
    public void reportQrCode(@NotNull String content, @Nullable String scene, @Nullable String ext, @Nullable QrCodeCallback cb) {
        Intrinsics.checkNotNullParameter(content, "content");
        new Thread(() -> {
            boolean ok = false;
            String message;
            try {
                JSONObject body = new JSONObject()
                        .put("appId", this.appInfo.getAppId())
                        .put("env", this.appInfo.getEnv())
                        .put("userId", this.appInfo.getUserId())
                        .put("content", content)
                        .put("scene", scene != null ? scene : "")
                        .put("ext", ext != null ? ext : "");
                JSONObject answer = call("POST", "/qrcode", body.toString());
                if (answer == null) {
                    message = "qr code request failed";
                } else {
                    ok = answer.optInt("code", -1) == 0;
                    message = answer.optString("message", "");
                }
            } catch (JSONException e) {
                message = String.valueOf(e);
            }
            if (cb != null) {
                cb.onResult(ok, message);
            }
        }, "galderel-qrcode-" + this.appInfo.getAppId()).start();
    }

    /** Drops the held items and set version, so the next fetch gets the whole set. */
    public synchronized void clearAll() {
        this.items.clear();
        this.currentVersion = -1;
    }

    public void registerKeysListener(@NotNull List<String> keys, @NotNull KeysListener listener) {
        Intrinsics.checkNotNullParameter(keys, "keys");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.keysWatches.add(new KeysWatch(new ArrayList<>(keys), listener));
    }

    public void addDataChangeListener(@NotNull DataChangeListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.dataChangeListeners.add(listener);
    }

    /** Adds the event to util.Tracker with cost and errCode among its params; flushes when immediately. */
    @Override
    public void trackEvent(@NotNull String name, long cost, int errCode, @Nullable Map<String, String> params, boolean immediately) {
        Intrinsics.checkNotNullParameter(name, "name");
        Map<String, String> all = params != null ? new HashMap<>(params) : new HashMap<>();
        // A cost or code the event's own params carry (a load's) is kept.
        all.putIfAbsent("cost", String.valueOf(cost));
        all.putIfAbsent("errCode", String.valueOf(errCode));
        Tracker.INSTANCE.track(name, all);
        if (immediately) {
            Tracker.INSTANCE.flush();
        }
    }

    @Nullable
    private synchronized DataItem held(String key) {
        return this.items.get(key);
    }

    /** The params' custom params (client's InitParams first, else GaldeRel's), then setConfigValue ones. */
    private Map<String, String> customParams() {
        Map<String, String> out = new HashMap<>();
        ResHubParams p = this.params != null ? this.params.getParams() : null;
        if (p == null && GaldeRel.INSTANCE.hasParams()) {
            p = GaldeRel.INSTANCE.getParams();
        }
        if (p != null) {
            out.putAll(p.getCustomParams());
        }
        synchronized (this.configValues) {
            out.putAll(this.configValues);
        }
        return out;
    }

    /** Sends one request to the server; the answer's JSON, an empty object for a bodiless answer, null on failure. */
    @Nullable
    private JSONObject call(String method, String path, @Nullable String body) throws JSONException {
        String base = GaldeRel.INSTANCE.resolveBaseUrl(this.appInfo);
        if (base.length() == 0) {
            Logger.e(TAG, "no config server URL for " + this.appInfo.getAppId());
            return null;
        }
        String answer = GaldeRel.INSTANCE.getNetworkDelegate().request(method, base + path, body);
        if (answer == null) {
            return null;
        }
        return answer.length() == 0 ? new JSONObject() : new JSONObject(answer);
    }

    private static DataItem toItem(JSONObject config) throws JSONException {
        return new DataItem(config.getString("id"), config.getLong("version"), config.toString());
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class KeysWatch {
        final List<String> keys;
        final KeysListener listener;

        KeysWatch(List<String> keys, KeysListener listener) {
            this.keys = Collections.unmodifiableList(keys);
            this.listener = listener;
        }
    }
}
