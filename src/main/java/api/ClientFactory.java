package api;

import callback.ClientConfig;
import delivery.DeliveryClient;
import galderel.AppInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the DeliveryClient of a new GaldeRelImpl; GaldeRel holds one (default galderel.DefaultClientFactory).
 */
public interface ClientFactory {
    @Nullable
    DeliveryClient createClient(@NotNull AppInfo appInfo, @Nullable ClientConfig config, @Nullable InitParams params);
}
