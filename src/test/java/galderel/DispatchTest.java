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

import api.LoadError;
import api.LoadListener;
import api.ResEntrance;
import api.TaskFactory;
import common.ResEntity;
import task.Task;
import task.TaskTypes;
import util.Tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 4 job 8: ResRequestDispatcher queues on the SDK's executor thread; blank ids are refused. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {
    @Rule
    public ServerFixture fx = new ServerFixture();

    /** Task types made, each with the thread that made it. */
    private final List<String> made = new CopyOnWriteArrayList<>();

    private final TaskFactory recording = (type, req) -> {
        made.add(type + "@" + Thread.currentThread().getName());
        return new DefaultTaskFactory().create(type, req);
    };

    private static final class Rec implements LoadListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Object[] result;

        @Override
        public void onProgress(float progress) {
        }

        @Override
        public void onFinished(boolean success, ResEntrance res, LoadError error) {
            result = new Object[]{success, res, error.code()};
            done.countDown();
        }
    }

    @Test
    public void requestsQueueOnTheExecutorThread() throws Exception {
        fx.publish("q", 1, "queued", null);
        GaldeRelImpl c = fx.fetchedClient();
        GaldeRel.INSTANCE.setTaskFactory(recording);
        try {
            Rec config = new Rec();
            ResRequestDispatcher.INSTANCE.fetchConfig(c.createResRequest("q", ResLoader.STRATEGY_LATEST, null, false, null, true), config);
            assertTrue(config.done.await(10, TimeUnit.SECONDS));
            assertEquals(true, config.result[0]);
            assertEquals("config only", ResEntity.STATUS_NONE, ((ResEntity) config.result[1]).status);
            Rec load = new Rec();
            ResRequestDispatcher.INSTANCE.loadResource(c.createResRequest("q", ResLoader.STRATEGY_LOCAL, null, false, null, true), load);
            assertTrue(load.done.await(10, TimeUnit.SECONDS));
            assertEquals(true, load.result[0]);
            assertEquals(ResEntity.STATUS_DOWNLOADED, ((ResEntity) load.result[1]).status);
            String thread = "@" + DefaultTaskExecutorNames.DEFAULT_TASK_EXECUTOR_NAME;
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
                Rec rec = new Rec();
                ResRequest req = c.createResRequest(" ", ResLoader.STRATEGY_LOCAL, null, false, null, true);
                if (i == 0) {
                    ResRequestDispatcher.INSTANCE.fetchConfig(req, rec);
                } else {
                    ResRequestDispatcher.INSTANCE.loadResource(req, rec);
                }
                // Told at once, on this thread.
                assertEquals(0, rec.done.getCount());
                assertEquals(false, rec.result[0]);
                assertNull(rec.result[1]);
                assertEquals(1009, rec.result[2]);
            }
            // The requests themselves finished with 1009: the notifier heard two failures, the report has the code.
            assertEquals(2, heard.size());
            assertNull(heard.get(0));
            Tracker.INSTANCE.flush();
            int reported = 0;
            for (Map<String, String> e : fx.events) {
                if (ResRequest.EVENT_LOAD.equals(e.get("event")) && "1009".equals(e.get("code"))) {
                    reported++;
                }
            }
            assertEquals(2, reported);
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
