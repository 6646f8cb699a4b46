/*
 * Carries the settings the SDK starts with, as one immutable object whose null checks run in the
 * constructor. The full constructor checks each reference argument and stores it. The mask
 * constructor first replaces the arguments whose bit is set with defaults, then delegates to the
 * full one. memoryCacheSize and reportLevel reach callers only as booleans, by comparison with 0,
 * so no getter exposes their exact values. GalderelPlugin builds one from the Dart side's params
 * with reportLevel 1 and compressed true.
 */
package api;

import java.util.Collections;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Process-wide (or per-client) parameters of the SDK.
 */
public final class ResHubParams {

    @NotNull
    private final String userId;
    @NotNull
    private final String versionName;
    private final boolean debug;
    @NotNull
    private final String baseUrl;
    private final boolean crashReport;
    private final boolean prebundled;
    @NotNull
    private final String cdnUrl;
    @NotNull
    private final String channel;
    /** Above 0 turns the resource cache's in-memory copies on; 0 keeps none. */
    private final int memoryCacheSize;
    /** 0 reports no load events; above 0 reports them. */
    private final int reportLevel;
    private final boolean compressed;
    @NotNull
    private final Map<String, String> customParams;
    /** Free text the host passes through; the SDK does not read it. */
    @NotNull
    private final String extra;

    /**
     * @param userId      the device id, sent as the user id
     * @param versionName the app version
     * @param baseUrl     the config server URL, "" when none
     */
    public ResHubParams(@NotNull String userId, @NotNull String versionName, boolean debug, @NotNull String baseUrl,
                        boolean crashReport, boolean prebundled, @NotNull String cdnUrl, @NotNull String channel,
                        int memoryCacheSize, int reportLevel, boolean compressed,
                        @NotNull Map<String, String> customParams, @NotNull String extra) {
        // Each check throws, naming the argument, before any field is assigned, so no partly built
        // instance is ever returned.
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(versionName, "versionName");
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(cdnUrl, "cdnUrl");
        Intrinsics.checkNotNullParameter(channel, "channel");
        Intrinsics.checkNotNullParameter(customParams, "customParams");
        Intrinsics.checkNotNullParameter(extra, "extra");
        this.userId = userId;
        this.versionName = versionName;
        this.debug = debug;
        this.baseUrl = baseUrl;
        this.crashReport = crashReport;
        this.prebundled = prebundled;
        this.cdnUrl = cdnUrl;
        this.channel = channel;
        this.memoryCacheSize = memoryCacheSize;
        this.reportLevel = reportLevel;
        this.compressed = compressed;
        this.customParams = customParams;
        this.extra = extra;
    }

    /**
     * Kotlin default constructor: mask bit n (counted from userId = 0) takes parameter n's default:
     * false/"" for the flags and strings, memoryCacheSize 0, reportLevel 1, compressed true, no
     * custom params.
     */
    public ResHubParams(String userId, String versionName, boolean debug, String baseUrl, boolean crashReport,
                        boolean prebundled, String cdnUrl, String channel, int memoryCacheSize, int reportLevel,
                        boolean compressed, Map<String, String> customParams, String extra, int mask,
                        DefaultConstructorMarker marker) {
        // Example: mask 512 | 1024 = 1536 sets reportLevel to 1 and compressed to true and keeps
        // every other argument as passed; mask 0 changes nothing. A masked reference argument may
        // be null because its default replaces it, but an unmasked null reaches the checks and
        // throws.
        this((mask & 1) != 0 ? "" : userId,
                (mask & 2) != 0 ? "" : versionName,
                (mask & 4) != 0 ? false : debug,
                (mask & 8) != 0 ? "" : baseUrl,
                (mask & 16) != 0 ? false : crashReport,
                (mask & 32) != 0 ? false : prebundled,
                (mask & 64) != 0 ? "" : cdnUrl,
                (mask & 128) != 0 ? "" : channel,
                (mask & 256) != 0 ? 0 : memoryCacheSize,
                (mask & 512) != 0 ? 1 : reportLevel,
                (mask & 1024) != 0 ? true : compressed,
                (mask & 2048) != 0 ? Collections.<String, String>emptyMap() : customParams,
                (mask & 4096) != 0 ? "" : extra);
    }

    @NotNull
    public String getUserId() {
        return userId;
    }

    @NotNull
    public String getVersionName() {
        return versionName;
    }

    public boolean isDebug() {
        return debug;
    }

    @NotNull
    public String getBaseUrl() {
        return baseUrl;
    }

    public boolean isCrashReport() {
        return crashReport;
    }

    public boolean isPrebundled() {
        return prebundled;
    }

    @NotNull
    public String getCdnUrl() {
        return cdnUrl;
    }

    @NotNull
    public String getChannel() {
        return channel;
    }

    /**
     * True for any positive size, such as 1 or 64; 0 and negative sizes give false.
     */
    public boolean isMemoryCacheEnabled() {
        return memoryCacheSize > 0;
    }

    /**
     * Same rule as for memory: the default of 1 turns reports on, while 0 or a negative level
     * turns them off.
     */
    public boolean isReportEnabled() {
        return reportLevel > 0;
    }

    public boolean isCompressed() {
        return compressed;
    }

    @NotNull
    public Map<String, String> getCustomParams() {
        // Returns the same map object the constructor stored, so later changes to the caller's map
        // show here.
        return customParams;
    }
}
