package util;

import common.Logger;
import common.ResEntity;
import data.DataItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a delivered config item into a ResEntity.
 */
public final class ResConverter {

    private ResConverter() {
    }

    /**
     * Parses the item's config JSON (id, version, url, md5, size, priority, taskId, fileExtra); null
     * when the value is missing or not JSON. A missing id is taken from the item's key.
     */
    @Nullable
    public static ResEntity toRes(@NotNull DataItem item) {
        String value = item.getValue();
        if (value == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            ResEntity res = new ResEntity();
            res.id = json.optString("id", item.getKey());
            res.version = json.optLong("version", item.getVersion());
            res.url = json.optString("url", "");
            res.md5 = json.optString("md5", "");
            res.size = json.optLong("size", 0L);
            res.priority = json.optLong("priority", 0L);
            res.taskId = json.optLong("taskId", 0L);
            res.fileExtra = json.optString("fileExtra", "");
            return res;
        } catch (JSONException e) {
            Logger.error("GaldeRel", "bad config of " + item.getKey(), e);
            return null;
        }
    }
}
