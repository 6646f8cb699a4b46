/*
 * Decides whether a new delivery client fetches right away. init() checks the global auto-start
 * flag and, when it is on, runs client.fetch(false) on a new thread so the caller is not blocked;
 * otherwise it logs the app id and returns.
 */
package task;

import common.Logger;
import delivery.DeliveryClient;
import galderel.AppInfo;
import galderel.GaldeRel;
import galderel.GaldeRelImpl;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Starts a new client: when GaldeRel.isAutoStart(), its first fetch runs on a background thread.
 */
public final class ClientInitializer {
    private final DeliveryClient client;
    private final AppInfo appInfo;

    public ClientInitializer(@NotNull DeliveryClient client, @NotNull GaldeRelImpl impl, @NotNull AppInfo appInfo) {
        Intrinsics.checkNotNullParameter(client, "client");
        Intrinsics.checkNotNullParameter(impl, "impl");
        Intrinsics.checkNotNullParameter(appInfo, "appInfo");
        this.client = client;
        this.appInfo = appInfo;
    }

    public void init() {
        if (!GaldeRel.INSTANCE.isAutoStart()) {
            Logger.info("ClientInitializer", "autoStart off, no first fetch for " + this.appInfo.getAppId());
            return;
        }
        // The thread name carries the app id, for example galderel-init-demo for app demo.
        new Thread(() -> this.client.fetch(false), "galderel-init-" + this.appInfo.getAppId()).start();
    }
}
