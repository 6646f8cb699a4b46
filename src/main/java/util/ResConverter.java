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
            ResEntity res = ResEntity.fromJson(json);
            res.id = json.optString("id", item.getKey());
            res.version = json.optLong("version", item.getVersion());
            return res;
        } catch (JSONException e) {
            Logger.error("GaldeRel", "bad config of " + item.getKey(), e);
            return null;
        }
    }
}
