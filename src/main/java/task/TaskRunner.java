package task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.os.SystemClock;

import api.BatchCallback;
import api.LoadError;
import api.ResEntrance;
import app.batch.BatchLoader;
import common.Logger;
import data.DataItem;
import delivery.DeliveryClient;
import galderel.GaldeRel;
import galderel.ResLoader;
import galderel.ResRequest;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import util.BatchListenerUtils;

/**
 * A delivery task: the resources the server published under one task id. pull fetches their configs,
 * run loads the task's versions, runAsync/queue do that on the SDK's executor, cancel drops queued
 * runs. Task-level failures reach the callback under the key String.valueOf(taskId).
 */
public final class TaskRunner {

    /** A queued run was cancelled. */
    public static final int ERROR_CANCELLED = 1014;
    /** pull(true) skips a task pulled less than this long ago (ms). */
    public static final long MIN_PULL_INTERVAL = 60_000L;

    private static final HashMap<String, Long> LAST_PULL = new HashMap<>();

    @Nullable
    private final DeliveryClient client;
    private final long taskId;
    @Nullable
    private final BatchCallback callback;
    @NotNull
    private final ResLoader loader;

    public TaskRunner(@Nullable DeliveryClient client, long taskId, @Nullable BatchCallback callback, @NotNull ResLoader loader) {
        this.client = client;
        this.taskId = taskId;
        this.callback = callback;
        this.loader = loader;
    }

    /** Fetches the configs of the task's resources, on the executor. */
    public void pull(final boolean avoidFrequency) {
        util.TaskRunner.INSTANCE.enqueue("TaskPull", "task-" + taskId, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (avoidFrequency && pulledRecently()) {
                    Logger.info("GaldeRel", "task " + taskId + " pulled less than " + MIN_PULL_INTERVAL + " ms ago, skipped");
                    finish(true, null);
                    return Unit.INSTANCE;
                }
                Map<String, Long> items = taskItems();
                if (items != null) {
                    new BatchLoader(items.keySet(), callback, loader, items).startFetchConfig();
                }
                return Unit.INSTANCE;
            }
        });
    }

    private boolean pulledRecently() {
        String key = System.identityHashCode(client) + ":" + taskId;
        long now = SystemClock.elapsedRealtime();
        synchronized (LAST_PULL) {
            Long last = LAST_PULL.get(key);
            if (last != null && now - last < MIN_PULL_INTERVAL) {
                return true;
            }
            LAST_PULL.put(key, now);
            return false;
        }
    }

    /** Loads the task's versions of its resources; the task list is fetched on this thread. */
    public void run() {
        runWith(false);
    }

    private void runWith(boolean callInIo) {
        Map<String, Long> items = taskItems();
        if (items != null) {
            new BatchLoader(items.keySet(), callback, loader, items).startLoadTask(callInIo);
        }
    }

    /** run() on the executor; callInIo as for batch loads. */
    public void runAsync(final boolean callInIo) {
        util.TaskRunner.INSTANCE.enqueue("TaskRun", "task-" + taskId, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                runWith(callInIo);
                return Unit.INSTANCE;
            }
        });
    }

    /** Mask 1 leaves callInIo false. */
    public static void runAsync$default(TaskRunner runner, boolean callInIo, int mask, Object marker) {
        if ((mask & 1) != 0) {
            callInIo = false;
        }
        runner.runAsync(callInIo);
    }

    /**
     * Puts the run in GaldeRel's task queue; it leaves the queue and runs on the executor when isAsync,
     * else at once on this thread. cancel removes it while it waits.
     */
    public void queue(boolean isAsync) {
        final Queued task = new Queued();
        ArrayList<Task> queue = GaldeRel.INSTANCE.getTaskQueue();
        synchronized (queue) {
            queue.add(task);
        }
        if (isAsync) {
            util.TaskRunner.INSTANCE.enqueue("TaskQueue", "task-" + taskId, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    task.run();
                    return Unit.INSTANCE;
                }
            });
        } else {
            task.run();
        }
    }

    /**
     * Removes this client's queued runs of this task id; unless silent, their callbacks hear ERROR_CANCELLED.
     * This runner's callback hears whether any was removed.
     */
    public void cancel(boolean silent) {
        List<Queued> removed = new ArrayList<>();
        ArrayList<Task> queue = GaldeRel.INSTANCE.getTaskQueue();
        synchronized (queue) {
            Iterator<Task> it = queue.iterator();
            while (it.hasNext()) {
                Task task = it.next();
                if (task instanceof Queued && ((Queued) task).owner().taskId == taskId && ((Queued) task).owner().client == client) {
                    it.remove();
                    removed.add((Queued) task);
                }
            }
        }
        for (Queued task : removed) {
            if (!silent) {
                task.owner().finish(false, new LoadError(ERROR_CANCELLED, "task " + taskId + " cancelled"));
            }
        }
        finish(!removed.isEmpty(), null);
    }

    /** Mask 1 leaves silent false. */
    public static void cancel$default(TaskRunner runner, boolean silent, int mask, Object marker) {
        if ((mask & 1) != 0) {
            silent = false;
        }
        runner.cancel(silent);
    }

    /** Resource id to task id of the task's items, in server order; null after telling the callback of a failure. */
    @Nullable
    private Map<String, Long> taskItems() {
        List<DataItem> items = client != null ? client.fetchTask(taskId) : null;
        if (items == null) {
            finish(false, new LoadError(ResRequest.ERROR_DOWNLOAD_FAILED, "task " + taskId + " fetch failed"));
            return null;
        }
        if (items.isEmpty()) {
            finish(true, null);
            return null;
        }
        Map<String, Long> result = new LinkedHashMap<>();
        for (DataItem item : items) {
            result.put(item.getKey(), taskId);
        }
        return result;
    }

    private void finish(boolean success, @Nullable LoadError error) {
        if (callback == null) {
            return;
        }
        Map<String, LoadError> errors = error == null
                ? Collections.<String, LoadError>emptyMap()
                : Collections.singletonMap(String.valueOf(taskId), error);
        BatchListenerUtils.notifyFinished(callback, success, Collections.<String, ResEntrance>emptyMap(), errors);
    }

    /** A run waiting in GaldeRel's task queue. */
    private final class Queued extends Task {

        Queued() {
            super(TaskTypes.delivery(), null);
        }

        TaskRunner owner() {
            return TaskRunner.this;
        }

        /** Runs when still queued (not cancelled). */
        @Override
        public void run() {
            boolean queued;
            ArrayList<Task> queue = GaldeRel.INSTANCE.getTaskQueue();
            synchronized (queue) {
                queued = queue.remove(this);
            }
            if (queued) {
                TaskRunner.this.run();
            }
        }
    }
}
