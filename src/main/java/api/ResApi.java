/*
 * Declares how callers get a client of the SDK. Only getOrCreateClient takes every argument:
 * callback, interceptor and per-client options. DefaultImpls implements each shorter createClient
 * form as a static method that fills the missing arguments and calls down to the fuller form, so
 * every short form ends in getOrCreateClient.
 */
package api;

import callback.ClientConfig;
import galderel.GaldeRel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the SDK's clients, one per appId, target and env.
 */
public interface ResApi {

    /**
     * Every DefaultImpls form ends here, always with a null interceptor and null options.
     */
    @NotNull
    ResHubApi getOrCreateClient(@NotNull String appId, @NotNull String appKey, @NotNull Target target, @NotNull String env,
                                @Nullable ClientConfig callback, @Nullable ResInterceptor interceptor, @Nullable InitParams options);

    @NotNull
    ResHubApi createClient(@NotNull String appId, @NotNull String appKey, @NotNull Target target, @NotNull String env,
                           @Nullable ClientConfig callback);

    @NotNull
    ResHubApi createClient(@NotNull String appId, @NotNull String appKey, @NotNull Target target, @NotNull String env);

    @NotNull
    ResHubApi createClient(@NotNull String appId, @NotNull String appKey);

    /**
     * Default-argument forms of createClient: no interceptor and no options; the two-argument form
     * also takes Target.DEFAULT and env GaldeRel.ONLINE.
     */
    final class DefaultImpls {

        private DefaultImpls() {
        }

        @NotNull
        public static ResHubApi createClient(@NotNull ResApi api, @NotNull String appId, @NotNull String appKey,
                                             @NotNull Target target, @NotNull String env, @Nullable ClientConfig callback) {
            // Callback is passed through; interceptor and options are fixed to null.
            return api.getOrCreateClient(appId, appKey, target, env, callback, null, null);
        }

        @NotNull
        public static ResHubApi createClient(@NotNull ResApi api, @NotNull String appId, @NotNull String appKey,
                                             @NotNull Target target, @NotNull String env) {
            // Adds a null callback and delegates to the six-argument form above.
            return createClient(api, appId, appKey, target, env, null);
        }

        @NotNull
        public static ResHubApi createClient(@NotNull ResApi api, @NotNull String appId, @NotNull String appKey) {
            // Chains three steps: this form adds Target.DEFAULT and ONLINE, the next adds a null
            // callback, and the last adds a null interceptor and null options.
            return createClient(api, appId, appKey, Target.DEFAULT, GaldeRel.ONLINE);
        }
    }
}
