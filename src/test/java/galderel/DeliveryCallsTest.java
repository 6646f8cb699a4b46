/*
 * Checks that GaldeRelImpl's facade calls reach ServerFixture's config and file server through its
 * DeliveryClient. The calls covered are lookups, watched keys, config values, update and QR-code
 * calls, fetches after changes, removals, 304 answers and server loss, and load listeners and
 * interceptors. hub.publish writes a resource version, with optional properties text, under the
 * fixture root. fetchedClient returns a client that has fetched once, so later publishes are seen
 * only after dc.fetch or updateConfig. Callbacks can arrive on other threads, so results go into
 * copy-on-write lists, latches or a polled reference.
 */
package galderel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import api.LoadError;
import api.Res;
import common.ResEntity;
import data.DataItem;
import delivery.DeliveryClient;
import kotlin.io.FilesKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeliveryCallsTest {
    @Rule
    public final ServerFixture hub = new ServerFixture();

    @Test
    public void clientCallsReachTheServer() throws Exception {
        hub.publish("res1", 1, "one", null);
        // The properties text gives res2 taskId 9, which is read back from the cached entity
        // below.
        hub.publish("res2", 3, "two", "taskId=9\npriority=2\nfileExtra=x");
        GaldeRelImpl c = hub.fetchedClient();
        DeliveryClient dc = c.getClient();
        assertSame(c.client, dc);
        assertEquals(hub.server.getSetVersion(), c.getCurrentVersion());
        assertEquals(3, c.getVersion("res2"));
        // Unknown ids give -1 and a null cache entry.
        assertEquals(-1, c.getVersion("none"));
        assertEquals(hub.server.getSessionKey(), c.getSessionKey());
        ResEntity cached = (ResEntity) c.getResFromCache("res2");
        assertEquals(3, cached.version);
        assertEquals(9, cached.taskId);
        assertNull(c.getResFromCache("none"));
        assertTrue(c.isResIdValid("res1"));
        assertFalse(c.isResIdValid(""));

        // A watched key changed on the server is heard after the next fetch; setConfigValue goes with it.
        List<Map<String, DataItem>> heard = new CopyOnWriteArrayList<>();
        c.watchKeys(Collections.singletonList("res1"), heard::add);
        c.setConfigValue("city", "x");
        List<Boolean> told = new CopyOnWriteArrayList<>();
        c.setConfig((success, message) -> told.add(success));
        hub.publish("res1", 2, "one-2", null);
        hub.publish("res2", 4, "two-2", null);
        // This fetch carries the city value, tells the watcher once with res1's new version 2
        // (res2 is not watched), and reports success to the ClientConfig.
        assertTrue(dc.fetch(false));
        assertEquals("x", hub.server.getLastParams().get("city"));
        assertEquals(1, heard.size());
        assertEquals(2, heard.get(0).get("res1").getVersion());
        assertEquals(Collections.singletonList(true), told);

        // updateConfig fetches again and tells the new config.
        CountDownLatch updated = new CountDownLatch(1);
        // Counted before the call, so exactly one more /config request shows that updateConfig
        // fetched.
        int fetches = hub.server.getRequestCount("/config");
        c.updateConfig((success, message) -> updated.countDown());
        assertTrue(updated.await(10, TimeUnit.SECONDS));
        assertEquals(fetches + 1, hub.server.getRequestCount("/config"));

        // The server's answer reaches the QR-code callback.
        AtomicReference<String> answer = new AtomicReference<>();
        c.reportQrCode("qr-content", "scan", null, (success, message) -> answer.set(success + " " + message));
        // Polled because the answer arrives on another thread.
        assertTrue(waitFor(() -> answer.get() != null));
        assertEquals("true ok", answer.get());
    }

    @Test
    public void fetchAppliesChangesRemovalsAnd304() throws Exception {
        hub.publish("keep", 1, "k", null);
        hub.publish("gone", 1, "g", null);
        GaldeRelImpl c = hub.fetchedClient();
        DeliveryClient dc = c.getClient();
        List<String> changes = new ArrayList<>();
        dc.addDataChangeListener((key, oldItem, newItem) -> changes.add(key + ":" + (oldItem == null ? "-" : oldItem.getVersion())
                + ">" + (newItem == null ? "-" : newItem.getVersion())));
        long set = c.getCurrentVersion();
        // Unchanged folder: 304, items kept; disable304 asks for the whole set, which changes nothing.
        assertTrue(dc.fetch(false));
        // A normal fetch sends the held set version, which lets the server answer 304.
        assertEquals(set, hub.server.getLastConfigRequest().getLong("version"));
        assertTrue(dc.fetch(true));
        // disable304 sends version -1, and the set is the same, so the version is unchanged.
        assertEquals(-1, hub.server.getLastConfigRequest().getLong("version"));
        assertEquals(set, c.getCurrentVersion());
        assertEquals(1, c.getVersion("gone"));
        // A new version, a removed resource and a changed sidecar each change the set.
        hub.publish("keep", 2, "k2", null);
        FilesKt.deleteRecursively(new File(hub.root, "gone"));
        assertTrue(dc.fetch(false));
        // Entries read key:old>new, with - for a missing item: keep went from 1 to 2 and gone was
        // removed.
        assertEquals(Arrays.asList("keep:1>2", "gone:1>-"), changes);
        assertEquals(-1, c.getVersion("gone"));
        // Only the properties change, yet keep is reported again as 2>2.
        Files.write(new File(hub.root, "keep/2.properties").toPath(), "fileExtra=e".getBytes(StandardCharsets.UTF_8));
        assertTrue(dc.fetch(false));
        // The two changed fetches each raised the set version, putting it above set + 1.
        assertTrue(c.getCurrentVersion() > set + 1);
        assertEquals("keep:2>2", changes.get(2));

        // Server gone: the fetch fails, the ClientConfig hears it, held data stays.
        List<Boolean> told = new CopyOnWriteArrayList<>();
        c.setConfig((success, message) -> told.add(success));
        hub.server.close();
        assertFalse(dc.fetch(false));
        assertEquals(Collections.singletonList(false), told);
        // Closing the server fails the fetch and tells the ClientConfig false, while keep's
        // version 2 is kept.
        assertEquals(2, c.getVersion("keep"));

        // A factory that gives no client leaves the facade's fallbacks.
        GaldeRel.clientFactory = (appInfo, config, params) -> null;
        GaldeRelImpl none = (GaldeRelImpl) GaldeRel.INSTANCE.createClient(ServerFixture.appId(), "k");
        assertNull(none.getClient());
        assertEquals(-1, none.getCurrentVersion());
        assertEquals(-1, none.getVersion("keep"));
        assertEquals("", none.getSessionKey());
        assertNull(none.getResFromCache("keep"));
    }

    @Test
    public void loadListenersAndInterceptors() throws Exception {
        hub.publish("res1", 1, "payload", null);
        GaldeRelImpl c = hub.fetchedClient();
        List<Res> loaded = new CopyOnWriteArrayList<>();
        c.addListener(loaded::add);
        // Matching res1, the interceptor makes the first load end with ERROR_INTERCEPTED; after
        // clearInterceptors the same load succeeds.
        c.addInterceptor(id -> id.equals("res1"));
        LoadError error = load(c, "res1");
        assertEquals(ResLoader.ERROR_INTERCEPTED, error.code());
        c.clearInterceptors();
        assertEquals(0, load(c, "res1").code());
        Res last = loaded.get(loaded.size() - 1);
        assertEquals("payload", new String(Files.readAllBytes(new File(last.getLocalPath()).toPath()), StandardCharsets.UTF_8));
        c.clearListeners();
        int heard = loaded.size();
        assertEquals(0, load(c, "res1").code());
        // After clearListeners a successful load adds nothing to the list.
        assertEquals(heard, loaded.size());
    }

    /**
     * Uses Rec.await, which idles the main looper while waiting; a successful load returns error
     * code 0.
     */
    private static LoadError load(GaldeRelImpl c, String id) throws InterruptedException {
        LoadJobsTest.Rec rec = new LoadJobsTest.Rec();
        c.loadRes(id, rec, false, true);
        return rec.await().error;
    }

    /**
     * Checks up to 200 times at 50 ms intervals, about ten seconds, then returns the condition's
     * final value.
     */
    static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }
}
