package common;

import java.io.File;

import api.ResEntrance;
import core.ResConfig;
import galderel.AppInfo;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import store.LocalResStore;

/**
 * A resource config plus where its file lies on the device.
 */
public class ResEntity extends ResConfig implements ResEntrance {

    public static final int STATUS_NONE = 0;
    /** Downloaded and on disk. */
    public static final int STATUS_DOWNLOADED = 1;

    @NotNull
    public String localPath = "";
    /** Path of the file as first written; deleted together with localPath. */
    @NotNull
    public String originLocal = "";
    public int status = STATUS_NONE;
    /** Last time the copy was used (ms). */
    public long lastUse;

    @Override
    @NotNull
    public String getLocalPath() {
        return localPath;
    }

    /** True when the file lies under the storage folder of that app. */
    public boolean isLocal(@NotNull AppInfo appInfo) {
        if (localPath.isEmpty()) {
            return false;
        }
        String dir = LocalResStore.rootDir(appInfo).getAbsolutePath() + File.separator;
        return new File(localPath).getAbsolutePath().startsWith(dir);
    }

    /** A copy with the same config, no file. */
    @NotNull
    public ResEntity copyConfig() {
        ResEntity copy = new ResEntity();
        copy.id = id;
        copy.version = version;
        copy.url = url;
        copy.md5 = md5;
        copy.size = size;
        copy.priority = priority;
        copy.taskId = taskId;
        copy.fileExtra = fileExtra;
        return copy;
    }

    @NotNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("version", version);
        json.put("url", url);
        json.put("md5", md5);
        json.put("size", size);
        json.put("priority", priority);
        json.put("taskId", taskId);
        json.put("fileExtra", fileExtra);
        json.put("localPath", localPath);
        json.put("originLocal", originLocal);
        json.put("status", status);
        json.put("lastUse", lastUse);
        return json;
    }

    /** Reads the config keys, and the local keys when present. */
    @NotNull
    public static ResEntity fromJson(@NotNull JSONObject json) {
        ResEntity res = new ResEntity();
        res.id = json.optString("id", "");
        res.version = json.optLong("version", 0L);
        res.url = json.optString("url", "");
        res.md5 = json.optString("md5", "");
        res.size = json.optLong("size", 0L);
        res.priority = json.optLong("priority", 0L);
        res.taskId = json.optLong("taskId", 0L);
        res.fileExtra = json.optString("fileExtra", "");
        res.localPath = json.optString("localPath", "");
        res.originLocal = json.optString("originLocal", "");
        res.status = json.optInt("status", STATUS_NONE);
        res.lastUse = json.optLong("lastUse", 0L);
        return res;
    }

    @Override
    public String toString() {
        return "ResEntity(" + id + " v" + version + ", status " + status + ", " + localPath + ")";
    }
}
