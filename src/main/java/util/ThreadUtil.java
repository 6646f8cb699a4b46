package util;

import common.Logger;
import kotlin.jvm.functions.Function0;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs blocks on new named threads.
 */
public final class ThreadUtil {

    public static final ThreadUtil INSTANCE = new ThreadUtil();

    private ThreadUtil() {
    }

    /**
     * Starts a thread of that name running the block; priority null keeps the default. An exception
     * of the block is logged.
     */
    @NotNull
    public Thread runInThread(@NotNull final String name, @Nullable Integer priority, @NotNull final Function0<?> block) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    block.invoke();
                } catch (Throwable t) {
                    Logger.error("GaldeRel", "thread " + name + " failed", t);
                }
            }
        }, name);
        if (priority != null) {
            thread.setPriority(priority);
        }
        thread.start();
        return thread;
    }

    /** Mask 2 leaves priority null. */
    public static Thread runInThread$default(ThreadUtil util, String name, Integer priority, Function0<?> block, int mask, Object marker) {
        if ((mask & 2) != 0) {
            priority = null;
        }
        return util.runInThread(name, priority, block);
    }
}
