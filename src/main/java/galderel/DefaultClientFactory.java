/*
 * Returns a new DeliveryClient on each call, built from the given AppInfo, ClientConfig and
 * InitParams. When params is null, that client takes its custom fetch params from GaldeRel's
 * params, if GaldeRel has any.
 */
package galderel;

import api.ClientFactory;
import api.InitParams;
import callback.ClientConfig;
import delivery.DeliveryClient;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GaldeRel's default ClientFactory: a plain DeliveryClient.
 */
public final class DefaultClientFactory implements ClientFactory {
    @Override
    @NotNull
    public DeliveryClient createClient(@NotNull AppInfo appInfo, @Nullable ClientConfig config, @Nullable InitParams params) {
        Intrinsics.checkNotNullParameter(appInfo, "appInfo");
        return new DeliveryClient(appInfo, config, params);
    }
}
