package api;

import org.jetbrains.annotations.Nullable;

/**
 * Per-client options given to createClient: a secret and params that replace GaldeRel's.
 */
public final class InitParams {

    @Nullable
    private final String secret;
    @Nullable
    private final ResHubParams params;

    public InitParams(@Nullable String secret, @Nullable ResHubParams params) {
        this.secret = secret;
        this.params = params;
    }

    @Nullable
    public String getSecret() {
        return secret;
    }

    @Nullable
    public ResHubParams getParams() {
        return params;
    }
}
