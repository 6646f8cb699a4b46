/*
 * Funnels SDK work through one shared executor. enqueue wraps each block in a Runnable that logs
 * any Throwable, and the single thread runs the blocks one after another in submission order, so a
 * slow block delays every later one.
 */
package util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import common.Logger;
import galderel.DefaultTaskExecutorNames;
import kotlin.jvm.functions.Function0;
import org.jetbrains.annotations.NotNull;

/**
 * The SDK's request queue: one executor thread named DefaultTaskExecutorNames.DEFAULT_TASK_EXECUTOR_NAME
 * runs the queued blocks in order.
 */
public final class TaskRunner {

    public static final TaskRunner INSTANCE = new TaskRunner();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, DefaultTaskExecutorNames.DEFAULT_TASK_EXECUTOR_NAME);
            // A daemon thread does not keep the JVM running when only queued work remains.
            thread.setDaemon(true);
            return thread;
        }
    });

    private TaskRunner() {
    }

    /** Queues the block; name and reqId only label the log. */
    public void enqueue(@NotNull final String name, @NotNull final String reqId, @NotNull final Function0<?> block) {
        Logger.debug("GaldeRel", "enqueue " + name + " " + reqId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Catching here keeps a failing block from ending the worker thread, so later
                // blocks still run on it.
                try {
                    block.invoke();
                } catch (Throwable t) {
                    Logger.error("GaldeRel", name + " " + reqId + " failed", t);
                }
            }
        });
    }
}
