/*
 * Runs single asynchronous loads against ServerFixture and checks their callbacks through Rec. Rec
 * records progress, the result and whether onFinished ran on the main looper, then counts down a
 * latch. Rec.await polls that latch while idling the main looper, since callbacks posted there run
 * only when it is idled. /files request counts separate real downloads from reuse of the local
 * copy.
 */
package galderel;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import api.LoadCallback;
import api.LoadError;
import api.ResEntrance;
import common.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Single asynchronous loads against the config server. */
@RunWith(RobolectricTestRunner.class)
public class LoadJobsTest {
    @Rule
    public ServerFixture fx = new ServerFixture();

    /** Records one load's callbacks. */
    static final class Rec implements LoadCallback {
        final CountDownLatch done = new CountDownLatch(1);
        final List<Float> progress = new CopyOnWriteArrayList<>();
        /**
         * volatile because the callback thread writes these and the test thread reads them after
         * the latch.
         */
        volatile boolean success;
        volatile boolean progressBeforeFinish;
        volatile boolean onMain;
        volatile ResEntrance res;
        volatile LoadError error;

        @Override
        public void onProgress(float p) {
            progress.add(p);
        }

        @Override
        public void onFinished(boolean ok, ResEntrance entrance, LoadError err) {
            success = ok;
            res = entrance;
            error = err;
            // True when at least one onProgress came before onFinished.
            progressBeforeFinish = !progress.isEmpty();
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done.countDown();
        }

        /** Waits, idling the main looper for callbacks posted there. */
        Rec await() throws InterruptedException {
            // Up to 1000 waits of 10 ms, about ten seconds, idling the main looper between them.
            for (int i = 0; i < 1000 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("finished", 0, done.getCount());
            return this;
        }

        String content() throws Exception {
            return new String(Files.readAllBytes(new File(res.getLocalPath()).toPath()), StandardCharsets.UTF_8);
        }
    }

    /**
     * Success means code 0, the published text, and an md5 equal to that of the file served at
     * id/1/id.txt under the fixture root.
     */
    private void assertLoaded(String id, Rec rec) throws Exception {
        rec.await();
        assertTrue(id + " " + rec.error, rec.success);
        assertEquals(0, rec.error.code());
        assertEquals("content of " + id, rec.content());
        File served = new File(fx.root, id + "/1/" + id + ".txt");
        assertEquals(FileUtil.md5(served), ((common.ResEntity) rec.res).md5);
    }

    @Test
    public void everySingleLoadEndsWithTheServersFile() throws Exception {
        String[] ids = {"r0", "r1", "r2", "r3", "r4", "r5", "r6", "r7", "r8"};
        for (String id : ids) {
            fx.publish(id, 1, "content of " + id, null);
        }
        GaldeRelImpl c = fx.fetchedClient();
        Rec[] recs = new Rec[ids.length];
        for (int i = 0; i < ids.length; i++) {
            recs[i] = new Rec();
        }
        // Nine entry points, one per id, all running at the same time.
        c.loadRes("r0", recs[0], false, true);
        c.loadResDefault("r1", recs[1]);
        c.updateRes("r2", recs[2], true);
        c.preloadRes("r3", recs[3], true);
        c.prefetchRes("r4", recs[4], true);
        c.loadResNow("r5", recs[5]);
        c.refreshRes("r6", recs[6]);
        c.loadResWithVersion("r7", 1, recs[7], true);
        c.updateResVersion("r8", 1, recs[8]);
        for (int i = 0; i < ids.length; i++) {
            assertLoaded(ids[i], recs[i]);
            assertTrue(ids[i] + " progress", recs[i].progressBeforeFinish);
        }
        // One /files request per id: each load downloaded exactly once.
        assertEquals(ids.length, fx.server.getRequestCount("/files"));

        // A current local copy is used without a second download.
        Rec again = new Rec();
        c.loadRes("r0", again, false, true);
        assertLoaded("r0", again);
        assertEquals(recs[0].res.getLocalPath(), again.res.getLocalPath());
        // Reloading r0 gives the same local path and no new /files request.
        assertEquals(ids.length, fx.server.getRequestCount("/files"));
    }

    @Test
    public void failuresCarryTheirOwnCodes() throws Exception {
        fx.publish("md5", 1, "original", null);
        fx.publish("gone", 1, "soon deleted", null);
        fx.publish("stopped", 1, "never loaded", null);
        GaldeRelImpl c = fx.fetchedClient();
        // The held configs now disagree with the server's files.
        Files.write(new File(fx.root, "md5/1/md5.txt").toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        FileUtil.deleteFile(new File(fx.root, "gone/1/gone.txt").getPath());
        c.addInterceptor(id -> id.equals("stopped"));

        // "nope" last: its miss makes the client fetch again, which would bring the changed md5.
        String[] ids = {" ", "md5", "gone", "stopped", "nope"};
        // Expected codes in the order of ids: blank id, changed file, deleted file, intercepted
        // id, unknown id.
        int[] codes = {1009, ResRequest.ERROR_MD5_MISMATCH, ResRequest.ERROR_DOWNLOAD_FAILED, ResLoader.ERROR_INTERCEPTED,
                ResRequest.ERROR_UNKNOWN_ID};
        for (int i = 0; i < ids.length; i++) {
            Rec rec = new Rec();
            c.loadRes(ids[i], rec, false, true);
            rec.await();
            assertFalse(ids[i], rec.success);
            assertNull(rec.res);
            assertEquals(ids[i], codes[i], rec.error.code());
        }
        // After an md5 mismatch neither a local entry nor a file under the local store's root
        // remains.
        assertNull("md5 mismatch stores nothing", c.getLocalRes("md5"));
        assertFalse(new File(store.LocalResStore.rootDir(c.appInfo), "md5/1/md5.txt").exists());
    }

    @Test
    public void callInIoFalseAnswersOnTheMainLooper() throws Exception {
        fx.publish("ui", 1, "content of ui", null);
        GaldeRelImpl c = fx.fetchedClient();
        Rec io = new Rec();
        c.loadRes("ui", io, false, true);
        // With the last argument true, onFinished comes off the main looper; with false it comes
        // on it.
        assertFalse(io.await().onMain);
        Rec main = new Rec();
        c.loadRes("ui", main, false, false);
        assertLoaded("ui", main);
        assertTrue(main.onMain);
    }

    @Test
    public void twoLoadsOfOneIdDownloadOnce() throws Exception {
        fx.publish("twice", 1, "content of twice", null);
        GaldeRelImpl c = fx.fetchedClient();
        Rec a = new Rec();
        Rec b = new Rec();
        c.loadRes("twice", a, false, true);
        c.loadRes("twice", b, false, true);
        assertLoaded("twice", a);
        assertLoaded("twice", b);
        assertEquals(a.res.getLocalPath(), b.res.getLocalPath());
        // Two loads of one id started together share one download and one local path.
        assertEquals(1, fx.server.getRequestCount("/files"));
    }
}
