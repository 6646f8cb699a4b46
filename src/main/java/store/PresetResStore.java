/*
 * Serves resources shipped inside the app package. index() reads the asset index once into a map
 * from id to config. getRes builds a ResEntity from that config, copies the asset into app storage
 * on first request and points the entity at the copy. Both methods synchronize on the store, so
 * the lazy index and the copy step never run twice at once. readAll drains an asset stream into
 * memory for both of them.
 */
package store;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import android.content.res.AssetManager;

import common.Logger;
import common.ResEntity;
import galderel.AppInfo;
import galderel.GaldeRel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resources shipped in the app's assets. The index assets/galderel/index.json is a JSON array of
 * configs (id, version, md5, size, priority, taskId, fileExtra) each with "file", the asset path
 * under assets/galderel/. A preset file is copied out to files/galderel/preset/&lt;appId&gt;_&lt;env&gt;/
 * on first use. Without an index there are no presets.
 */
public final class PresetResStore {

    public static final String INDEX = LocalResStore.ROOT_DIR + "/index.json";

    @NotNull
    private final AppInfo appInfo;
    /**
     * Built lazily by index() and null until then. After the first read it holds the parsed
     * entries, or an empty map when the index asset is missing or malformed, so a failed read is
     * not retried.
     */
    @Nullable
    private HashMap<String, JSONObject> index;

    public PresetResStore(@NotNull AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    @NotNull
    private synchronized HashMap<String, JSONObject> index() {
        if (index == null) {
            index = new HashMap<>();
            AssetManager assets = GaldeRel.INSTANCE.getContext().getAssets();
            try (InputStream in = assets.open(INDEX)) {
                JSONArray array = new JSONArray(new String(readAll(in), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // A later entry with the same id replaces an earlier one, and an entry without
                    // an id is stored under the empty key.
                    index.put(item.optString("id", ""), item);
                }
            } catch (IOException e) {
                Logger.debug("GaldeRel", "no preset index");
            } catch (JSONException e) {
                Logger.error("GaldeRel", "bad preset index", e);
            }
        }
        return index;
    }

    /** The preset copy of resId, copied out of the assets; null when none is shipped. */
    @Nullable
    public synchronized ResEntity getRes(@NotNull String resId) {
        JSONObject item = index().get(resId);
        if (item == null) {
            return null;
        }
        ResEntity res = ResEntity.fromJson(item);
        String asset = LocalResStore.ROOT_DIR + "/" + item.optString("file", "");
        // Keeps only the last path segment, so a file of img/a.png is saved as a.png.
        String name = asset.substring(asset.lastIndexOf('/') + 1);
        File base = new File(GaldeRel.INSTANCE.getContext().getFilesDir(), LocalResStore.ROOT_DIR);
        // The version is part of the path, so a newer shipped version gets a fresh copy instead of
        // reusing the old file.
        File dest = new File(base, "preset/" + appInfo.getAppId() + "_" + appInfo.getEnv() + "/" + resId + "/"
                + res.version + "/" + name);
        if (!dest.isFile()) {
            dest.getParentFile().mkdirs();
            try (InputStream in = GaldeRel.INSTANCE.getContext().getAssets().open(asset);
                 OutputStream out = new FileOutputStream(dest)) {
                out.write(readAll(in));
            } catch (IOException e) {
                Logger.error("GaldeRel", "cannot copy preset " + asset, e);
                // Removes a partial copy so the isFile check does not treat it as finished on the
                // next call.
                dest.delete();
                return null;
            }
        }
        res.localPath = dest.getPath();
        res.originLocal = dest.getPath();
        res.status = ResEntity.STATUS_DOWNLOADED;
        return res;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at end of stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
