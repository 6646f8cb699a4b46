package galderel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import api.InitParams;
import api.Res;
import api.ResHubParams;
import api.Target;
import common.ResEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Synchronous loads. */
@RunWith(RobolectricTestRunner.class)
public class SyncLoadTest {
    @Rule
    public ServerFixture fx = new ServerFixture();

    private static String read(Res res) throws Exception {
        return new String(Files.readAllBytes(new File(res.getLocalPath()).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void synchronousLoadsAndTheirListeners() throws Exception {
        fx.publish("s", 1, "one", null);
        GaldeRelImpl c = fx.fetchedClient();
        List<Res> heard = new CopyOnWriteArrayList<>();
        c.addListener(heard::add);

        Res got = c.getResSync("s", false);
        assertEquals("one", read(got));
        fx.publish("s", 2, "two", null);
        Res net = c.loadResFromNet("s", false);
        assertEquals(2, ((ResEntity) net).version);
        assertEquals("two", read(net));
        Res old = c.getResAtVersion("s", 1, false);
        assertEquals(1, ((ResEntity) old).version);
        assertEquals("one", read(old));
        assertNull(c.getResSync(" ", false));
        assertNull(c.loadResFromNet("", true));
        assertNull(c.getResAtVersion("\t", 1, false));
        // Only getResSync and loadResFromNet tell the listeners; blank ids tell nobody.
        assertEquals(2, heard.size());
        assertSame(got, heard.get(0));
        assertSame(net, heard.get(1));
    }

    @Test
    public void loadFromNetFallsBackToTheLocalCopyOnlyWhenAllowed() throws Exception {
        fx.publish("f", 1, "kept", null);
        GaldeRelImpl c = fx.fetchedClient();
        assertEquals("kept", read(c.loadResFromNet("f", false)));
        fx.server.close();
        assertNull(c.loadResFromNet("f", false));
        Res local = c.loadResFromNet("f", true);
        assertEquals("kept", read(local));
    }

    @Test
    public void synchronousLoadsInvalidateTheMemoryCache() throws Exception {
        fx.publish("m", 1, "first", null);
        ResHubParams cached = new ResHubParams("user-1", "1.0", false, fx.server.getBaseUrl(), false, false, "", "", 8, 1,
                true, Collections.emptyMap(), "");
        CountDownLatch fetched = new CountDownLatch(1);
        GaldeRelImpl c = (GaldeRelImpl) GaldeRel.INSTANCE.getOrCreateClient(ServerFixture.appId(), "key", Target.DEFAULT,
                GaldeRel.ONLINE, (ok, msg) -> fetched.countDown(), null, new InitParams(null, cached));
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        c.getResSync("m", false);
        assertEquals(1, ((ResEntity) c.getLocalRes("m")).version);
        fx.publish("m", 2, "second", null);
        c.loadResFromNet("m", false);
        assertEquals(2, ((ResEntity) c.getLocalRes("m")).version);
    }
}
