package store;

import java.io.File;
import java.util.Iterator;

import api.Res;
import common.FileUtil;
import common.Logger;
import common.ResEntity;
import core.ResConfig;
import galderel.AppInfo;
import galderel.GaldeRel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The downloaded resources of one app and env: records kept as JSON in a KeyValueStore, files under
 * files/galderel/&lt;appId&gt;_&lt;env&gt;/&lt;resId&gt;/&lt;version&gt;/.
 */
public final class LocalResStore {

    /** Folder under the app's files dir holding every file of the SDK. */
    public static final String ROOT_DIR = "galderel";

    private static final String KEY_RES = "res";
    private static final String KEY_VERSIONS = "versions";
    private static final String KEY_DELETED = "deleted";

    @NotNull
    private final AppInfo appInfo;
    @Nullable
    private KeyValueStore storage;
    /** Counts removals and deletion marks; a memory cache drops its copies when it changes. */
    private volatile int changeCount;

    public LocalResStore(@NotNull AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /** The folder holding that app's resource files. */
    @NotNull
    public static File rootDir(@NotNull AppInfo appInfo) {
        File base = new File(GaldeRel.INSTANCE.getContext().getFilesDir(), ROOT_DIR);
        return new File(base, safe(appInfo.getAppId()) + "_" + safe(appInfo.getEnv()));
    }

    /** Where the file of that config version is written: the last segment of its URL. */
    @NotNull
    public static File fileFor(@NotNull AppInfo appInfo, @NotNull ResConfig config) {
        String url = config.url;
        int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        String name = safe(url.substring(url.lastIndexOf('/') + 1));
        if (name.isEmpty()) {
            name = safe(config.id);
        }
        return new File(rootDir(appInfo), safe(config.id) + File.separator + config.version + File.separator + name);
    }

    private static String safe(String s) {
        return s.replaceAll("[^A-Za-z0-9_.\\-]", "_");
    }

    @NotNull
    private KeyValueStore storage() {
        if (storage == null) {
            storage = GaldeRel.INSTANCE.getLoaderConfig()
                    .createStorage("galderel_res_" + safe(appInfo.getAppId()) + "_" + safe(appInfo.getEnv()));
        }
        return storage;
    }

    @NotNull
    private JSONObject read(String key) {
        String json = storage().getString(key, "");
        if (json != null && !json.isEmpty()) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                Logger.error("GaldeRel", "bad local record " + key, e);
            }
        }
        return new JSONObject();
    }

    private void write(String key, JSONObject json) {
        storage().putString(key, json.toString());
    }

    /**
     * The stored copy of resId; null when none, when marked deleted, or when its file is gone.
     */
    @Nullable
    public synchronized ResEntity getRes(@NotNull String resId) {
        JSONObject json = read(KEY_RES).optJSONObject(resId);
        if (json == null || read(KEY_DELETED).optBoolean(resId, false)) {
            return null;
        }
        ResEntity res = ResEntity.fromJson(json);
        if (res.status == ResEntity.STATUS_DOWNLOADED && !new File(res.localPath).isFile()) {
            return null;
        }
        return res;
    }

    public synchronized void saveRes(@NotNull ResEntity res) {
        JSONObject all = read(KEY_RES);
        try {
            all.put(res.id, res.toJson());
        } catch (JSONException e) {
            Logger.error("GaldeRel", "cannot save " + res.id, e);
            return;
        }
        write(KEY_RES, all);
    }

    /** Removes the record of resId and its files. */
    public void removeRes(@NotNull String resId) {
        deleteRes(resId, false);
    }

    /** Removes the record of resId; its files too unless keepFile. */
    public synchronized void deleteRes(@NotNull String resId, boolean keepFile) {
        JSONObject all = read(KEY_RES);
        JSONObject json = all.optJSONObject(resId);
        if (json == null) {
            return;
        }
        all.remove(resId);
        write(KEY_RES, all);
        changeCount++;
        if (!keepFile) {
            ResEntity res = ResEntity.fromJson(json);
            FileUtil.deleteFile(res.localPath);
            FileUtil.deleteFile(res.originLocal);
        }
    }

    /** Mask 2 leaves keepFile false. */
    public static void deleteRes$default(LocalResStore store, String resId, boolean keepFile, int mask, Object marker) {
        if ((mask & 2) != 0) {
            keepFile = false;
        }
        store.deleteRes(resId, keepFile);
    }

    /** True when res is the stored current copy of its resource. */
    public synchronized boolean isInUse(@NotNull Res res) {
        String path = res.getLocalPath();
        JSONObject all = read(KEY_RES);
        Iterator<String> keys = all.keys();
        while (keys.hasNext()) {
            JSONObject json = all.optJSONObject(keys.next());
            if (json != null && path.equals(json.optString("localPath", ""))) {
                return true;
            }
        }
        return false;
    }

    /** Pins the version the next local-first load of resId takes. */
    public synchronized void saveVersion(@NotNull String resId, long version) {
        JSONObject versions = read(KEY_VERSIONS);
        try {
            versions.put(resId, version);
        } catch (JSONException e) {
            return;
        }
        write(KEY_VERSIONS, versions);
    }

    /** The pinned version, -1 when none. */
    public synchronized long getSavedVersion(@NotNull String resId) {
        return read(KEY_VERSIONS).optLong(resId, -1L);
    }

    public synchronized void removeLocalVersion(@NotNull String resId) {
        JSONObject versions = read(KEY_VERSIONS);
        if (versions.remove(resId) != null) {
            write(KEY_VERSIONS, versions);
        }
    }

    /** While marked, the stored copy is not handed out. */
    public synchronized void markDeleted(@NotNull String resId, boolean deleted) {
        JSONObject marks = read(KEY_DELETED);
        try {
            if (deleted) {
                marks.put(resId, true);
            } else {
                marks.remove(resId);
            }
        } catch (JSONException e) {
            return;
        }
        write(KEY_DELETED, marks);
        changeCount++;
    }

    public int getChangeCount() {
        return changeCount;
    }

    /** Records now as the last use of the stored copy. */
    public synchronized void touchLocalRes(@NotNull String resId) {
        JSONObject all = read(KEY_RES);
        JSONObject json = all.optJSONObject(resId);
        if (json == null) {
            return;
        }
        try {
            json.put("lastUse", System.currentTimeMillis());
        } catch (JSONException e) {
            return;
        }
        write(KEY_RES, all);
    }

    /** Forgets every record of this app and deletes its files. */
    public synchronized void deleteAll() {
        write(KEY_RES, new JSONObject());
        write(KEY_VERSIONS, new JSONObject());
        write(KEY_DELETED, new JSONObject());
        changeCount++;
        FileUtil.deleteRecursively(rootDir(appInfo));
    }
}
