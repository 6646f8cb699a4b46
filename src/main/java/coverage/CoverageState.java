/*
 * Holds, for one resource, the task id, version and time last recorded for each of the pull,
 * download and load stages, and persists that record as a JSON string in a KeyValueStore. The
 * Companion's load reads the string stored under the prefix plus the resource id and parses it
 * through fromJson, falling back to an all-default state. Its save runs toJson and writes the
 * result back under the same key. CoverageReporter loads a state, updates one stage or resets all
 * three, and saves it, so the record is always rewritten whole.
 */
package coverage;

import com.openrum.sdk.agent.engine.external.Instrumented;
import com.openrum.sdk.agent.engine.external.JSONObjectInstrumentation;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import store.KeyValueStore;

/**
 * 按 Resource 维度的上报最新状态
 */
public final class CoverageState {
    /**
     * The full storage key is this prefix plus the resource id, holding one JSON record per
     * resource.
     */
    public static final String STORAGE_KEY_PREFIX = "res_covered_";

    /**
     * Single holder of the load, save and JSON conversion methods, reached as
     * CoverageState.Companion.
     */
    public final static Companion Companion = new Companion(null);

    @NotNull
    public String pullTaskId;
    public int pullVer;
    /**
     * A time of 0 means the stage has no recorded report, and CoverageReporter skips its
     * once-a-day repeat in that case; the same holds for downloadTime and loadTime.
     */
    public long pullTime;

    @NotNull
    public String downloadTaskId;
    public int downloadVer;
    public long downloadTime;

    @NotNull
    public String loadTaskId;
    public int loadVer;
    public long loadTime;

    public CoverageState() {
        // The mask 511 is 1+2+...+256, with all nine default bits set, so every passed value is
        // replaced and each field starts empty or zero.
        this(null, 0, 0L, null, 0, 0L, null, 0, 0L, 511, null);
    }

    public CoverageState(@NotNull String lastPullReportTaskId, int lastPullReportVersion, long pullTime,
                          @NotNull String lastDownloadReportTaskId, int lastDownloadReportVersion, long downloadedTime,
                          @NotNull String lastLoadReportTaskId, int lastLoadReportVersion, long loadedTime) {
        this.pullTaskId = lastPullReportTaskId;
        this.pullVer = lastPullReportVersion;
        this.pullTime = pullTime;

        this.downloadTaskId = lastDownloadReportTaskId;
        this.downloadVer = lastDownloadReportVersion;
        this.downloadTime = downloadedTime;

        this.loadTaskId = lastLoadReportTaskId;
        this.loadVer = lastLoadReportVersion;
        this.loadTime = loadedTime;
    }

    @NotNull
    public final String getDownloadTaskId() {
        return this.downloadTaskId;
    }

    public final void setDownloadTaskId(@NotNull String downloadTaskId) {
        this.downloadTaskId = downloadTaskId;
    }

    public final int getDownloadVer() {
        return this.downloadVer;
    }

    public final void setDownloadVer(int downloadVer) {
        this.downloadVer = downloadVer;
    }

    public final long getDownloadTime() {
        return this.downloadTime;
    }

    public final void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    @NotNull
    public final String getLoadTaskId() {
        return this.loadTaskId;
    }

    public final void setLoadTaskId(@NotNull String loadTaskId) {
        this.loadTaskId = loadTaskId;
    }

    public final int getLoadVer() {
        return this.loadVer;
    }

    public final void setLoadVer(int loadVer) {
        this.loadVer = loadVer;
    }

    public final long getLoadTime() {
        return this.loadTime;
    }

    public final void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    @NotNull
    public final String getPullTaskId() {
        return this.pullTaskId;
    }

    public final void setPullTaskId(@NotNull String pullTaskId) {
        this.pullTaskId = pullTaskId;
    }

    public final int getPullVer() {
        return this.pullVer;
    }

    public final void setPullVer(int pullVer) {
        this.pullVer = pullVer;
    }

    public final long getPullTime() {
        return this.pullTime;
    }

    public final void setPullTime(long pullTime) {
        this.pullTime = pullTime;
    }

    /**
     * Returns every field to the no-argument constructor's values. CoverageReporter calls it when
     * any stage is reported with an empty task id and version 0.
     */
    public final void reset() {
        this.pullTaskId = "";
        this.pullVer = 0;
        this.pullTime = 0;
        this.downloadTaskId = "";
        this.downloadVer = 0;
        this.downloadTime = 0;
        this.loadTaskId = "";
        this.loadVer = 0;
        this.loadTime = 0;
    }

    /**
     * Each mask bit selects the default for one parameter in order, from bit 1 for pullTaskId up
     * to bit 256 for loadTime; for example, mask 6 keeps pullTaskId but zeros pullVer and
     * pullTime. The marker argument is unused.
     */
    public CoverageState(String pullTaskId, int pullVer, long pullTime, String downloadTaskId, int downloadVer, long downloadTime, String loadTaskId, int loadVer, long loadTime, int defaultMask, DefaultConstructorMarker marker) {
        this((defaultMask & 1) != 0 ? "" : pullTaskId, (defaultMask & 2) != 0 ? 0 : pullVer, (defaultMask & 4) != 0 ? 0L : pullTime, (defaultMask & 8) != 0 ? "" : downloadTaskId, (defaultMask & 16) != 0 ? 0 : downloadVer, (defaultMask & 32) != 0 ? 0L : downloadTime, (defaultMask & 64) != 0 ? "" : loadTaskId, (defaultMask & 128) != 0 ? 0 : loadVer, (defaultMask & 256) != 0 ? 0L : loadTime);
    }

    @Instrumented
    public static final class Companion {
        public Companion() {
        }

        /* synthetic */ public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final CoverageState load(@NotNull KeyValueStore storage, @NotNull String resId) {
            CoverageState info;
            String jsonStr = storage.getString(STORAGE_KEY_PREFIX + resId, "");
            if (jsonStr != null) {
                try {
                    // Parse errors are swallowed, so one corrupt record loses only that resource's
                    // history.
                    info = CoverageState.Companion.fromJson(new JSONObject(jsonStr));
                } catch (JSONException e) {
                    info = null;
                }

                if (info != null) {
                    return info;
                }
            }
            return new CoverageState();
        }

        /**
         * Overwrites any earlier record for the resource under the same key load reads; a
         * JSONException can come from toJson.
         */
        public final void save(@NotNull KeyValueStore storage, @NotNull String resId, @NotNull CoverageState info) throws JSONException {
            JSONObject result = toJson(info);
            String json;
            if (result == null) {
                json = result.toString();
            } else {
                json = JSONObjectInstrumentation.toString(result);
            }
            storage.putString(STORAGE_KEY_PREFIX + resId, json);
        }

        @NotNull
        public final CoverageState fromJson(@NotNull JSONObject json) {
            String pullTaskId = json.optString(JsonKeys.PULL_TASK_ID, "");
            int pullVer = json.optInt(JsonKeys.PULL_VER, 0);
            long pullTime = json.optLong(JsonKeys.PULL_TIME, 0L);
            String downloadTaskId = json.optString(JsonKeys.DOWNLOAD_TASK_ID, "");
            int downloadVer = json.optInt(JsonKeys.DOWNLOAD_VER, 0);
            long downloadTime = json.optLong(JsonKeys.DOWNLOAD_TIME, 0L);
            String loadTaskId = json.optString(JsonKeys.LOAD_TASK_ID, "");
            int loadVer = json.optInt(JsonKeys.LOAD_VER, 0);
            long loadTime = json.optLong(JsonKeys.LOAD_TIME, 0L);
            return new CoverageState(pullTaskId, pullVer, pullTime, downloadTaskId, downloadVer, downloadTime, loadTaskId, loadVer, loadTime);
        }

        @NotNull
        public final JSONObject toJson(@NotNull CoverageState info) throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(JsonKeys.PULL_TASK_ID, info.getPullTaskId());
            obj.put(JsonKeys.PULL_VER, info.getPullVer());
            obj.put(JsonKeys.PULL_TIME, info.getPullTime());
            obj.put(JsonKeys.DOWNLOAD_TASK_ID, info.getDownloadTaskId());
            obj.put(JsonKeys.DOWNLOAD_VER, info.getDownloadVer());
            obj.put(JsonKeys.DOWNLOAD_TIME, info.getDownloadTime());
            obj.put(JsonKeys.LOAD_TASK_ID, info.getLoadTaskId());
            obj.put(JsonKeys.LOAD_VER, info.getLoadVer());
            obj.put(JsonKeys.LOAD_TIME, info.getLoadTime());
            return obj;
        }
    }
}
