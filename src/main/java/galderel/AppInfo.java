/*
 * Immutable identity of one client. App id, key, target and env are required and checked for null
 * when it is built; secret, channel, base URL, version name and CDN URL may be null.
 * DeliveryClient puts the app id, key, target, env and user id into each config request body, and
 * names its background threads after the app id.
 */
package galderel;

import api.Target;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Identifies one client: app, target and env, plus the per-client values taken from InitParams.
 */
public final class AppInfo {

    @NotNull
    private final String appId;
    @NotNull
    private final String appKey;
    @NotNull
    private final Target target;
    @NotNull
    private final String env;
    @Nullable
    private final String secret;
    @Nullable
    private final String channel;
    @Nullable
    private final String baseUrl;
    @Nullable
    private final String versionName;
    @Nullable
    private final String cdnUrl;

    public AppInfo(@NotNull String appId, @NotNull String appKey, @NotNull Target target, @NotNull String env,
                   @Nullable String secret, @Nullable String channel, @Nullable String baseUrl,
                   @Nullable String versionName, @Nullable String cdnUrl) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(appKey, "appKey");
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(env, "env");
        this.appId = appId;
        this.appKey = appKey;
        this.target = target;
        this.env = env;
        this.secret = secret;
        this.channel = channel;
        this.baseUrl = baseUrl;
        this.versionName = versionName;
        this.cdnUrl = cdnUrl;
    }

    @NotNull
    public String getAppId() {
        return appId;
    }

    @NotNull
    public String getAppKey() {
        return appKey;
    }

    @NotNull
    public Target getTarget() {
        return target;
    }

    @NotNull
    public String getEnv() {
        return env;
    }

    @Nullable
    public String getSecret() {
        return secret;
    }

    @Nullable
    public String getChannel() {
        return channel;
    }

    @Nullable
    public String getBaseUrl() {
        return baseUrl;
    }

    @Nullable
    public String getVersionName() {
        return versionName;
    }

    @Nullable
    public String getCdnUrl() {
        return cdnUrl;
    }

    /** The user id of the params in force, "" while GaldeRel has none. */
    @NotNull
    public String getUserId() {
        // Read from GaldeRel on every call rather than stored, so a fetch made after params are
        // set sends the new user id, while one made before sends "". hasParams is checked first,
        // so getParams is only reached when params exist.
        return GaldeRel.INSTANCE.hasParams() ? GaldeRel.INSTANCE.getParams().getUserId() : "";
    }
}
