package galderel;

import android.app.Application;
import android.util.Log;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import api.ResHubApi;
import api.ResHubParams;
import api.ResInterceptor;
import api.Target;
import defaults.NoopLoader;
import delivery.DeliveryClient;
import internal.DefaultLoader;
import internal.DefaultNetworkDelegate;
import kotlin.jvm.internal.MutablePropertyReference0;
import report.ReportDelegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SetupAndClientsTest {
    @Rule
    public final ServerFixture hub = new ServerFixture();

    @Test
    public void initAndConfigureSetTheSharedSettings() {
        GaldeRel g = GaldeRel.INSTANCE;
        Application app = RuntimeEnvironment.getApplication();
        ReportDelegate report = (name, params) -> { };
        GaldeRel.context = null;
        GaldeRel.downloadDelegate = null;
        GaldeRel.networkDelegate = null;
        GaldeRel.reportDelegate = null;
        ShadowLog.clear();
        try {
            g.createClient(ServerFixture.appId(), "key");
            fail("createClient before init");
        } catch (IllegalStateException expected) {
            assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type >= Log.WARN && l.msg.contains("10002")));
        }

        // init$default mask 8: the default network delegate; plain params keep the loader.
        GaldeRel.loader = new NoopLoader();
        ResHubParams plain = hub.params(false);
        GaldeRel.init$default(g, app, plain, hub.net, null, report, 8, null);
        assertTrue(g.isInitialized());
        assertSame(plain, g.getParams());
        assertSame(report, g.getReportDelegate());
        assertTrue(g.getNetworkDelegate() instanceof DefaultNetworkDelegate);
        assertTrue(g.getLoader() instanceof NoopLoader);
        g.init(app, hub.params(true), hub.net, hub.net, report);
        assertTrue(g.getLoader() instanceof DefaultLoader);

        // configure: a null leaves a setting; updateRequired only ever turns on and switches the loader.
        GaldeRel.params = null;
        GaldeRel.loader = new NoopLoader();
        GaldeRel.updateRequired = false;
        GaldeRel.compressEnabled = true;
        GaldeRel.crashReportEnabled = false;
        GaldeRel.configure$default(g, app, hub.net, null, report, true, false, true, 4 | 16 | 32 | 64, null);
        assertTrue(g.getNetworkDelegate() instanceof DefaultNetworkDelegate);
        assertFalse(g.isUpdateNeeded());
        assertTrue(g.isCompressEnabled());
        assertFalse(g.isCrashReportEnabled());
        assertTrue(g.getLoader() instanceof NoopLoader);
        g.configure(app, hub.net, hub.net, report, true, false, true);
        assertTrue(g.isUpdateNeeded());
        assertTrue(g.getLoader() instanceof DefaultLoader);
        assertFalse(g.isCompressEnabled());
        assertTrue(g.isCrashReportEnabled());
        g.configure(app, hub.net, hub.net, report, false, null, null);
        assertTrue(g.isUpdateNeeded());
        assertFalse(g.isCompressEnabled());
        assertTrue(g.isCrashReportEnabled());
    }

    @Test
    public void oneClientPerAppTargetEnvThatFetchesFromTheServer() throws Exception {
        hub.publish("res1", 4, "one", "taskId=5");
        GaldeRel g = GaldeRel.INSTANCE;
        String appId = ServerFixture.appId();
        CountDownLatch fetched = new CountDownLatch(1);
        AtomicBoolean success = new AtomicBoolean();
        ResHubApi a = g.createClient(appId, "key", Target.DEFAULT, GaldeRel.ONLINE, (ok, message) -> {
            success.set(ok);
            fetched.countDown();
        });
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        assertTrue(success.get());
        DeliveryClient client = ((GaldeRelImpl) a).getClient();
        assertEquals(4, client.getVersion("res1"));
        assertEquals(hub.server.getSetVersion(), client.getCurrentVersion());
        assertEquals(appId, hub.server.getLastConfigRequest().getString("appId"));
        assertEquals("user-1", hub.server.getLastConfigRequest().getString("userId"));

        List<String> asked = new ArrayList<>();
        ResInterceptor first = id -> asked.add("first") && false;
        ResInterceptor second = id -> asked.add("second");
        assertSame(a, g.createClient(appId, "other"));
        assertSame(a, g.createClient(appId, "other", Target.DEFAULT, GaldeRel.ONLINE));
        assertSame(a, g.getOrCreateClient(appId, "other", Target.DEFAULT, GaldeRel.ONLINE, null, first, null));
        assertNull(((GaldeRelImpl) a).getInterceptors().findStopper("res1"));
        ResHubApi test = g.getOrCreateClient(appId, "key", Target.DEFAULT, "test", null, first, null);
        assertNotSame(a, test);
        assertSame(test, g.getOrCreateClient(appId, "key", Target.DEFAULT, "test", null, second, null));
        assertNull(((GaldeRelImpl) test).getInterceptors().findStopper("res1"));
        assertEquals(Collections.singletonList("first"), asked);
    }

    @Test
    public void propertyReferencesReadAndWriteGaldeRel() {
        GaldeRel g = GaldeRel.INSTANCE;
        Application app = RuntimeEnvironment.getApplication();
        DefaultNetworkDelegate net = new DefaultNetworkDelegate(app, 1000, 1000);
        ReportDelegate report = (name, params) -> { };
        ReportDelegate report2 = (name, params) -> { };
        MutablePropertyReference0[] refs = {new ContextProperty(g), new ParamsProperty(g), new DownloadDelegateProperty(g),
                new NetworkDelegateProperty(g), new ReportDelegateProperty(g), new ReportDelegateRefProperty(g)};
        Object[] values = {app, hub.params(false), net, net, report, report2};
        for (int i = 0; i < refs.length; i++) {
            refs[i].set(values[i]);
            assertSame(refs[i].getName(), values[i], refs[i].get());
        }
        assertSame(values[1], g.getParams());
        assertSame(net, g.getDownloadDelegate());
        assertSame(net, g.getNetworkDelegate());
        assertSame(report2, g.getReportDelegate());
        g.setReportDelegate(report);
        assertSame(report, new ReportDelegateRefProperty(g).get());
    }
}
