/*
 * Checks ResRequestDispatcher: config fetches and loads get their tasks from the TaskFactory set
 * on GaldeRel, on the default task executor thread. A blank id fails at once on the caller's
 * thread with code 1009 and creates no task. The recording factory logs each type with the
 * creating thread and delegates to DefaultTaskFactory. Because the factory is global, each test
 * restores the default in finally.
 */
package galderel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import api.TaskFactory;
import common.ResEntity;
import task.Task;
import task.TaskTypes;
import util.Tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ResRequestDispatcher queues on the SDK's executor thread; blank ids are refused. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {
    @Rule
    public ServerFixture fx = new ServerFixture();

    /** Task types made, each with the thread that made it. */
    private final List<String> made = new CopyOnWriteArrayList<>();

    /**
     * Logs type@thread, then delegates, so loads behave as with the default factory.
     */
    private final TaskFactory recording = (type, req) -> {
        made.add(type + "@" + Thread.currentThread().getName());
        return new DefaultTaskFactory().create(type, req);
    };

    @Test
    public void requestsQueueOnTheExecutorThread() throws Exception {
        fx.publish("q", 1, "queued", null);
        GaldeRelImpl c = fx.fetchedClient();
        GaldeRel.INSTANCE.setTaskFactory(recording);
        try {
            LoadJobsTest.Rec config = new LoadJobsTest.Rec();
            ResRequestDispatcher.INSTANCE.fetchConfig(c.createResRequest("q", ResLoader.STRATEGY_LATEST, null, false, null, true), config);
            assertTrue(config.await().success);
            // A config fetch alone leaves the entity at STATUS_NONE; only the later load downloads
            // it.
            assertEquals("config only", ResEntity.STATUS_NONE, ((ResEntity) config.res).status);
            LoadJobsTest.Rec load = new LoadJobsTest.Rec();
            ResRequestDispatcher.INSTANCE.loadResource(c.createResRequest("q", ResLoader.STRATEGY_LOCAL, null, false, null, true), load);
            assertTrue(load.await().success);
            assertEquals(ResEntity.STATUS_DOWNLOADED, ((ResEntity) load.res).status);
            String thread = "@" + DefaultTaskExecutorNames.DEFAULT_TASK_EXECUTOR_NAME;
            // Exactly two tasks, in request order, both made on the default executor thread.
            assertEquals(List.of(TaskTypes.configFetch() + thread, TaskTypes.load() + thread), made);
        } finally {
            GaldeRel.INSTANCE.setTaskFactory(new DefaultTaskFactory());
        }
    }

    @Test
    public void blankIdIsReportedAndNothingQueued() throws Exception {
        GaldeRelImpl c = fx.fetchedClient();
        List<Object> heard = new CopyOnWriteArrayList<>();
        c.addListener(heard::add);
        GaldeRel.INSTANCE.setTaskFactory(recording);
        try {
            for (int i = 0; i < 2; i++) {
                LoadJobsTest.Rec rec = new LoadJobsTest.Rec();
                // A single space counts as blank; the loop tries fetchConfig first and
                // loadResource second.
                ResRequest req = c.createResRequest(" ", ResLoader.STRATEGY_LOCAL, null, false, null, true);
                if (i == 0) {
                    ResRequestDispatcher.INSTANCE.fetchConfig(req, rec);
                } else {
                    ResRequestDispatcher.INSTANCE.loadResource(req, rec);
                }
                // Told at once, on this thread.
                assertEquals(0, rec.done.getCount());
                assertFalse(rec.success);
                assertNull(rec.res);
                assertEquals(1009, rec.error.code());
            }
            // The requests themselves finished with 1009: the notifier heard two failures, the report has the code.
            assertEquals(2, heard.size());
            // The listener was told null for the failed request.
            assertNull(heard.get(0));
            // Events stay in Tracker until flushed to the fixture.
            Tracker.INSTANCE.flush();
            int reported = 0;
            for (Map<String, String> e : fx.events) {
                if (ResRequest.EVENT_LOAD.equals(e.get("event")) && "1009".equals(e.get("code"))) {
                    reported++;
                }
            }
            assertEquals(2, reported);
            // Waiting for a TaskRunner job lets any queued work run before the empty made list is
            // checked.
            CountDownLatch drained = new CountDownLatch(1);
            util.TaskRunner.INSTANCE.enqueue("drain", "-", () -> {
                drained.countDown();
                return kotlin.Unit.INSTANCE;
            });
            assertTrue(drained.await(10, TimeUnit.SECONDS));
            assertTrue("nothing queued", made.isEmpty());
        } finally {
            GaldeRel.INSTANCE.setTaskFactory(new DefaultTaskFactory());
        }
    }
}
