package galderel;

import android.app.Application;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import api.ResHubParams;
import api.Target;
import configserver.ConfigServer;
import internal.DefaultNetworkDelegate;
import kotlin.io.FilesKt;
import util.Tracker;

import static org.junit.Assert.assertTrue;

/**
 * Test rule: a config server over a temp folder, GaldeRel initialised against it (events reported into
 * {@link #events}, each params map with its name under "event"), and GaldeRel's static fields put back afterwards.
 */
public final class ServerFixture extends ExternalResource {
    public final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    public File root;
    public ConfigServer server;
    public DefaultNetworkDelegate net;
    private Object[] saved;

    @Override
    protected void before() throws IOException {
        saved = new Object[]{GaldeRel.context, GaldeRel.params, GaldeRel.downloadDelegate, GaldeRel.networkDelegate,
                GaldeRel.reportDelegate, GaldeRel.loader, GaldeRel.updateRequired, GaldeRel.compressEnabled,
                GaldeRel.crashReportEnabled, GaldeRel.autoStart, GaldeRel.clientFactory};
        root = Files.createTempDirectory("configserver").toFile();
        server = ConfigServer.start(root);
        Application app = RuntimeEnvironment.getApplication();
        net = new DefaultNetworkDelegate(app, 5000, 5000);
        GaldeRel.reportDelegate = (name, params) -> { };
        Tracker.INSTANCE.flush();
        GaldeRel.INSTANCE.init(app, params(false), net, net, (name, params) -> {
            Map<String, String> event = new HashMap<>(params);
            event.put("event", name);
            events.add(event);
        });
    }

    @Override
    protected void after() {
        GaldeRel.context = (Application) saved[0];
        GaldeRel.params = (ResHubParams) saved[1];
        GaldeRel.downloadDelegate = (delegate.DownloadDelegate) saved[2];
        GaldeRel.networkDelegate = (delegate.NetworkDelegate) saved[3];
        GaldeRel.reportDelegate = (report.ReportDelegate) saved[4];
        GaldeRel.loader = (loading.Loader) saved[5];
        GaldeRel.updateRequired = (Boolean) saved[6];
        GaldeRel.compressEnabled = (Boolean) saved[7];
        GaldeRel.crashReportEnabled = (Boolean) saved[8];
        GaldeRel.autoStart = (Boolean) saved[9];
        GaldeRel.clientFactory = (api.ClientFactory) saved[10];
        server.close();
        FilesKt.deleteRecursively(root);
    }

    /** Params for user "user-1" pointing at the server. */
    public ResHubParams params(boolean prebundled) {
        return new ResHubParams("user-1", "1.0", false, server.getBaseUrl(), false, prebundled, "", "", 0, 1, true,
                Collections.emptyMap(), "");
    }

    /** Writes root/id/version/id.txt, and the sidecar when given. */
    public void publish(String id, long version, String content, String sidecar) throws IOException {
        File f = new File(root, id + "/" + version + "/" + id + ".txt");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        if (sidecar != null) {
            Files.write(new File(root, id + "/" + version + ".properties").toPath(), sidecar.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static String appId() {
        return "app" + UUID.randomUUID().toString().replace("-", "");
    }

    /** A new client (fresh appId, env online) whose first fetch has finished successfully. */
    public GaldeRelImpl fetchedClient() throws InterruptedException {
        CountDownLatch fetched = new CountDownLatch(1);
        GaldeRelImpl client = (GaldeRelImpl) GaldeRel.INSTANCE.createClient(appId(), "key", Target.DEFAULT, GaldeRel.ONLINE,
                (success, message) -> {
                    if (success) {
                        fetched.countDown();
                    }
                });
        assertTrue("first fetch", fetched.await(10, TimeUnit.SECONDS));
        return client;
    }
}
