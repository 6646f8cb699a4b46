/*
 * Drives GaldeRelImpl's batch entry points against resources published through the ServerFixture.
 * Each test checks what the BatchRec callback records: results, errors and progress triples. The
 * helpers build ordered id sets and id-to-task maps and read downloaded files back. Two tests flip
 * the process-wide update-check flag and restore it in a finally block. One of them also installs
 * delegates that record the order of config requests and downloads.
 */
package app.batch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import api.BatchCallback;
import common.ResEntity;
import galderel.GaldeRel;
import galderel.GaldeRelImpl;
import galderel.ResRequest;
import galderel.ServerFixture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** GaldeRelImpl's batch loads through BatchLoader and BatchContext. */
@RunWith(RobolectricTestRunner.class)
public class BatchJobsTest {
    /**
     * Supplies publish, fetchedClient and the fake network that every test uses.
     */
    @Rule
    public ServerFixture fx = new ServerFixture();

    /**
     * A LinkedHashSet keeps the given order and drops repeats.
     */
    private static Set<String> ids(String... ids) {
        return new LinkedHashSet<>(Arrays.asList(ids));
    }

    /**
     * Takes alternating id and task pairs, so tasks("a", 7L, "b", 8L) maps a to 7 and b to 8. The
     * LinkedHashMap keeps that order, and each task value must be a Long.
     */
    private static Map<String, Long> tasks(Object... idAndTask) {
        Map<String, Long> map = new LinkedHashMap<>();
        for (int i = 0; i < idAndTask.length; i += 2) {
            map.put((String) idAndTask[i], (Long) idAndTask[i + 1]);
        }
        return map;
    }

    /**
     * Reads the file that the result's local path names, so it only works for forms that download.
     */
    private static String content(BatchRec rec, String id) throws Exception {
        return new String(Files.readAllBytes(Paths.get(rec.results.get(id).getLocalPath())), StandardCharsets.UTF_8);
    }

    @Test
    public void everyBatchFormLoadsEveryId() throws Exception {
        fx.publish("r1", 1, "content of r1", "taskId=7\npriority=1\n");
        fx.publish("r2", 1, "content of r2", "taskId=7\npriority=2\n");
        Set<String> ids = ids("r1", "r2");
        Map<String, Long> tasks = tasks("r1", 7L, "r2", 7L);
        Map<String, BiConsumer<GaldeRelImpl, BatchCallback>> forms = new LinkedHashMap<>();
        forms.put("fetchByIds", (c, cb) -> c.fetchByIds(ids, cb));
        forms.put("fetchIdsDefault", (c, cb) -> c.fetchIdsDefault(ids, cb));
        forms.put("fetchIdsSync", (c, cb) -> c.fetchIdsSync(ids, cb, true));
        forms.put("fetchResBatch", (c, cb) -> c.fetchResBatch(ids, cb));
        forms.put("fetchIdsAndSync", (c, cb) -> c.fetchIdsAndSync(ids, cb, true));
        forms.put("prefetchIds", (c, cb) -> c.prefetchIds(ids, cb, false));
        forms.put("syncIds", (c, cb) -> c.syncIds(ids, cb));
        forms.put("fetchResWithTasks", (c, cb) -> c.fetchResWithTasks(tasks, cb));
        forms.put("syncResAndTasks", (c, cb) -> c.syncResAndTasks(tasks, cb, true));
        // Each form gets a new fetched client and its own recorder, so one form's results cannot
        // leak into the next.
        for (Map.Entry<String, BiConsumer<GaldeRelImpl, BatchCallback>> form : forms.entrySet()) {
            String name = form.getKey();
            BatchRec rec = new BatchRec();
            form.getValue().accept(fx.fetchedClient(), rec);
            rec.await();
            // The form name leads each message, so a failure names the entry point.
            assertTrue(name + " " + rec.errors, rec.allSuccess);
            assertEquals(name, ids, rec.results.keySet());
            boolean configs = name.equals("syncIds");   // configs only: no file, no progress
            assertEquals(name, configs, rec.progress.isEmpty());
            for (String id : ids) {
                assertEquals(name, 1L, ((ResEntity) rec.results.get(id)).version);
                assertTrue(name, configs || content(rec, id).equals("content of " + id));
            }
            for (float[] p : rec.progress) {
                // With two ids, each progress triple must report a total of 2, a count between 0
                // and 2 and a fraction between 0 and 1.
                assertTrue(name, p[1] == 2 && p[0] >= 0 && p[0] <= 2 && p[2] >= 0 && p[2] <= 1);
            }
        }
    }

    @Test
    public void failedBlankAndTaskLessIds() throws Exception {
        fx.publish("r1", 1, "content of r1", "taskId=7\n");
        // r2 has no extra settings, so it carries no task id; the task forms below rely on that.
        fx.publish("r2", 1, "content of r2", null);
        GaldeRelImpl client = fx.fetchedClient();

        // One unknown id fails the batch; the others' results are kept; blank ids are dropped, padded ones trimmed.
        BatchRec rec = new BatchRec();
        client.fetchIdsSync(ids("r1", " ", "", "missing", " r2 "), rec, true);
        rec.await();
        assertFalse(rec.allSuccess);
        assertEquals(ids("r1", "r2"), rec.results.keySet());
        assertEquals(ids("missing"), rec.errors.keySet());
        assertEquals(ResRequest.ERROR_UNKNOWN_ID, rec.errors.get("missing").code());
        assertEquals("content of r2", content(rec, "r2"));
        // Five inputs minus the two blank ones leave three ids, so every progress triple reports a
        // total of 3.
        assertTrue(rec.progress.stream().allMatch(p -> p[1] == 3));

        // Task forms load only the normalized ids that have a task id; the batch still finishes.
        rec = new BatchRec();
        client.syncResAndTasks(tasks("r1", 7L, " ", 7L, " r2 ", 7L), rec, true);
        rec.await();
        assertTrue(rec.errors.toString(), rec.allSuccess);
        // Only r1 has a task id in its config, so r2 is left out even though the map names it.
        assertEquals(ids("r1"), rec.results.keySet());
        rec = new BatchRec();
        client.syncResAndTasks(tasks(" r2 ", 7L), rec, true);
        // await must still return when no id qualifies, and the result set is then empty.
        assertTrue("no id has a task id", rec.await().results.isEmpty());
    }

    @Test
    public void downloadsWaitForAllConfigsThenGoByPriority() throws Exception {
        fx.publish("a", 1, "content of a", "taskId=7\npriority=1\n");
        fx.publish("b", 1, "content of b", "taskId=7\npriority=5\n");
        fx.publish("c", 1, "content of c", "taskId=8\npriority=3\n");
        Map<String, Long> tasks = tasks("a", 7L, "b", 7L, "c", 8L);
        List<String> seen = new CopyOnWriteArrayList<>();
        CountDownLatch downloading = new CountDownLatch(1);
        AtomicBoolean holdTask8 = new AtomicBoolean(true);
        // Holds the config request for task 8 until the first download starts or 10 seconds pass,
        // recording held or timeout. It then records each config request by the text after the
        // first '='.
        GaldeRel.networkDelegate = (method, url, body) -> {
            if (holdTask8.get() && url.endsWith("taskId=8")) {
                try {
                    seen.add(downloading.await(10, TimeUnit.SECONDS) ? "held" : "timeout");
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            String answer = fx.net.request(method, url, body);
            if (url.contains("/config/task")) {
                seen.add("cfg " + url.substring(url.indexOf('=') + 1));
            }
            return answer;
        };
        GaldeRel.downloadDelegate = (url, dest, progress) -> {
            // Labels each download by the path segment right after /files/.
            seen.add("dl " + url.split("/files/")[1].split("/")[0]);
            downloading.countDown();
            return fx.net.download(url, dest, progress);
        };
        // The flag is global, so its value is saved here and restored in finally.
        boolean updateCheck = GaldeRel.INSTANCE.isUpdateCheck();
        try {
            // Off: no context; a and b download while c's config is still held back.
            GaldeRel.INSTANCE.setUpdateCheck(false);
            BatchRec rec = new BatchRec();
            fx.fetchedClient().syncResAndTasks(tasks, rec, true);
            rec.await();
            assertTrue(rec.errors.toString(), rec.allSuccess);
            assertFalse(seen.toString(), seen.contains("timeout"));
            // When no download happened, the lookup of none gives -1 and the next assertion fails.
            int firstDownload = seen.indexOf(seen.stream().filter(s -> s.startsWith("dl")).findFirst().orElse("none"));
            assertTrue(seen.toString(), firstDownload >= 0 && seen.indexOf("cfg 8") > firstDownload);
            // With update check off, BatchContext logs nothing under its tag.
            assertTrue(ShadowLog.getLogsForTag(BatchContextTags.TAG).isEmpty());

            // On: every download starts after the last config, released by the configs' priority.
            GaldeRel.INSTANCE.setUpdateCheck(true);
            // Letting task 8 through removes the forced overlap, so only priority decides the
            // download order.
            holdTask8.set(false);
            seen.clear();
            rec = new BatchRec();
            fx.fetchedClient().syncResAndTasks(tasks, rec, true);
            rec.await();
            assertTrue(rec.errors.toString(), rec.allSuccess);
            // Three config requests plus three downloads, with nothing held back this time.
            assertEquals(seen.toString(), 6, seen.size());
            assertTrue(seen.toString(), seen.subList(0, 3).stream().allMatch(s -> s.startsWith("cfg")));
            List<String> released = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BatchContextTags.TAG)) {
                if (item.msg.startsWith("Release Download Thread for ")) {
                    released.add(item.msg.substring("Release Download Thread for ".length()));
                }
            }
            // Release order goes from the highest priority number down: b at 5, c at 3, a at 1.
            assertEquals(Arrays.asList("b", "c", "a"), released);
        } finally {
            GaldeRel.INSTANCE.setUpdateCheck(updateCheck);
        }
    }

    @Test
    public void overlappingBatchesStartedTogetherBothFinish() throws Exception {
        List<String> forward = new ArrayList<>();
        List<String> reverse = new ArrayList<>();
        // Sixteen ids in both orders, so the two batches share every id but start from opposite
        // ends.
        for (int i = 0; i < 16; i++) {
            fx.publish("o" + i, 1, "content of o" + i, null);
            forward.add("o" + i);
            reverse.add(0, "o" + i);
        }
        boolean updateCheck = GaldeRel.INSTANCE.isUpdateCheck();
        GaldeRel.INSTANCE.setUpdateCheck(true);
        try {
            // Three rounds, each on a fresh client, repeat the race.
            for (int round = 0; round < 3; round++) {
                GaldeRelImpl c = fx.fetchedClient();
                BatchRec[] recs = {new BatchRec(), new BatchRec()};
                // Both threads wait on one latch so their batches begin as close together as
                // possible.
                CountDownLatch start = new CountDownLatch(1);
                for (int i = 0; i < 2; i++) {
                    Set<String> order = new LinkedHashSet<>(i == 0 ? forward : reverse);
                    BatchRec rec = recs[i];
                    new Thread(() -> {
                        try {
                            start.await();
                        } catch (InterruptedException e) {
                            return;
                        }
                        c.fetchIdsSync(order, rec, true);
                    }).start();
                }
                start.countDown();
                for (BatchRec rec : recs) {
                    rec.await();
                    assertTrue(rec.errors.toString(), rec.allSuccess);
                    assertEquals(new HashSet<>(forward), rec.results.keySet());
                    assertEquals("content of o7", content(rec, "o7"));
                }
                BatchRec lone = new BatchRec();
                // A single-id batch afterwards checks that the client still serves new batches
                // once the overlap is over.
                c.fetchIdsSync(ids("o3"), lone, true);
                assertTrue(lone.await().allSuccess);
            }
        } finally {
            GaldeRel.INSTANCE.setUpdateCheck(updateCheck);
        }
    }
}
