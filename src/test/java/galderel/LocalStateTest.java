/*
 * Robolectric tests of how one client reports on and removes its copies of resources on the
 * device. Each test publishes resources through the ServerFixture rule, takes a client that has
 * already fetched their configs, loads some of them, and then checks status, handed-out copies and
 * files on disk. The tests cover status with a shipped preset copy, deletion marks, in-use file
 * guards, removal callbacks, cached copies, pinned versions and removal after the server drops a
 * resource.
 */
package galderel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.TestAssets;

import java.io.File;
import java.util.Collections;

import api.Res;
import api.ResHubParams;
import api.ResStatus;
import common.FileUtil;
import common.ResEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Local state of a client. The preset copy of "p" (version 5) ships in src/test/assets/galderel. */
@RunWith(RobolectricTestRunner.class)
public class LocalStateTest {
    @Rule
    public ServerFixture fx = new ServerFixture();

    /**
     * Reads the version by casting, so the test expects the client to hand out ResEntity objects.
     */
    private static long version(Res res) {
        return ((ResEntity) res).version;
    }

    @Test
    public void localCopyStatusAndPreset() throws Exception {
        // Copies the preset assets into the app before the client exists, so "p" ships at version
        // 5 while only version 1 is published.
        TestAssets.add(RuntimeEnvironment.getApplication(), "galderel");
        fx.publish("p", 1, "stored p", null);
        fx.publish("s", 1, "stored s", null);
        GaldeRelImpl c = fx.fetchedClient();
        // "s" is published but never loaded, so it has no copy yet; "p" has only its shipped copy,
        // and the held version 1 is not above 5.
        assertEquals(ResStatus.NONE, c.getResStatus("s"));
        assertEquals(ResStatus.PRESET, c.getResStatus("p"));
        // A synchronous load returns the published version 1, not the newer shipped 5.
        assertEquals(1, version(c.getResSync("p", false)));
        Res p = c.getLocalRes("p");
        assertEquals("the newer preset wins", 5, version(p));
        // The shipped copy is not a stored local copy.
        assertFalse(c.isLocalRes(p));
        Res s = c.getResSync("s", false);
        assertEquals(s.getLocalPath(), c.getLocalRes("s").getLocalPath());
        assertTrue(c.isLocalRes(s));
        // The stored copy of "s" is version 1 and the held version is 1, so the status is LATEST
        // rather than UPDATE_AVAILABLE.
        assertEquals(ResStatus.LATEST, c.getResStatus("s"));
        fx.publish("s", 2, "newer", null);
        assertTrue(c.getClient().fetch(false));
        // After the refetch the held version is 2, above the stored 1.
        assertEquals(ResStatus.UPDATE_AVAILABLE, c.getResStatus("s"));
        assertNull(c.getLocalRes(" "));
    }

    @Test
    public void removingLocalCopies() throws Exception {
        for (String id : new String[]{"a", "b", "d"}) {
            fx.publish(id, 1, id, null);
        }
        GaldeRelImpl c = fx.fetchedClient();
        Res a1 = c.getResSync("a", false);
        Res b = c.getResSync("b", false);
        Res d = c.getResSync("d", false);

        c.markResDeleted("a", true);
        assertNull(c.getLocalRes("a"));
        c.markResDeleted("a", false);
        assertNotNull(c.getLocalRes("a"));

        // a1 is still the current stored copy, so deleting its files leaves them in place.
        c.deleteResFiles(a1);
        assertTrue("in use: kept", new File(a1.getLocalPath()).exists());
        fx.publish("a", 2, "a2", null);
        Res a2 = c.loadResFromNet("a", false);
        // Once a2 is loaded, a1 no longer matches any stored record, so its file goes.
        c.deleteResFiles(a1);
        assertFalse("old version: deleted", new File(a1.getLocalPath()).exists());
        assertTrue(new File(a2.getLocalPath()).exists());

        LoadJobsTest.Rec removed = new LoadJobsTest.Rec();
        c.removeRes("a", removed);
        assertTrue(removed.await().success);
        // The removal callback receives the copy that was removed.
        assertEquals(a2.getLocalPath(), removed.res.getLocalPath());
        assertFalse(new File(a2.getLocalPath()).exists());
        assertNull(c.getLocalRes("a"));
        LoadJobsTest.Rec again = new LoadJobsTest.Rec();
        c.removeRes("a", again);
        assertFalse(again.await().success);
        // No record of "a" remains, so a second removal fails with ERROR_UNKNOWN_ID.
        assertEquals(ResRequest.ERROR_UNKNOWN_ID, again.error.code());

        c.deleteLocalRes("b");
        assertNull(c.getLocalRes("b"));
        assertFalse(new File(b.getLocalPath()).exists());
        c.deleteAll();
        assertNull(c.getLocalRes("d"));
        assertFalse(new File(d.getLocalPath()).exists());
    }

    @Test
    public void memoryCacheHandsOutNoRemovedCopy() throws Exception {
        for (String id : new String[]{"a", "b", "d"}) {
            fx.publish(id, 1, id, null);
        }
        // The params are replaced before the client is made; the checks below expect no removed
        // copy to be handed out after every id was loaded and read once.
        GaldeRel.params = new ResHubParams("user-1", "1.0", false, fx.server.getBaseUrl(), false, false, "", "", 8, 1, true,
                Collections.<String, String>emptyMap(), "");
        GaldeRelImpl c = fx.fetchedClient();
        for (String id : new String[]{"a", "b", "d"}) {
            c.getResSync(id, false);
            assertNotNull(c.getLocalRes(id));
        }
        c.markResDeleted("a", true);
        assertNull(c.getLocalRes("a"));
        c.deleteLocalRes("b");
        assertNull(c.getLocalRes("b"));
        c.deleteAll();
        assertNull(c.getLocalRes("d"));
    }

    @Test
    public void savedVersionPinsOneSynchronousLoad() throws Exception {
        fx.publish("v", 1, "v1", null);
        fx.publish("v", 2, "v2", null);
        GaldeRelImpl c = fx.fetchedClient();
        // The pin applies to one synchronous load only; the next load returns the newest version
        // again.
        c.saveResVersion("v", 1);
        assertEquals(1, version(c.getResSync("v", false)));
        assertEquals("pin cleared", 2, version(c.getResSync("v", false)));
    }

    @Test
    public void serverDeletionRemovesAStoredCopyThatIsNotThePresetVersion() throws Exception {
        TestAssets.add(RuntimeEnvironment.getApplication(), "galderel");
        fx.publish("p", 1, "stored p", null);
        fx.publish("s", 1, "stored s", null);
        GaldeRelImpl c = fx.fetchedClient();
        Res p = c.getResSync("p", false);
        Res s = c.getResSync("s", false);
        // Removes the fixture's published entries so the next fetch no longer lists "p" or "s".
        FileUtil.deleteFile(new File(fx.root, "p").getPath());
        FileUtil.deleteFile(new File(fx.root, "s").getPath());
        assertTrue(c.getClient().fetch(false));
        // p's stored v1 differs from the preset v5, and no s is shipped: both stored copies are removed.
        assertNull(c.localStore.getRes("p"));
        assertFalse(new File(p.getLocalPath()).exists());
        assertNull(c.localStore.getRes("s"));
        assertFalse(new File(s.getLocalPath()).exists());
    }
}
