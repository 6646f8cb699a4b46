package app.batch;

import bo.g_2;

import core.Logger;
import core.ResConfig;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import qq.l_2;

import util.ThreadUtil;

import uo.a_2;

import vn.h2_2;

import vo.l0_2;
import vo.n0_2;

import xn.e0_2;
import xn.m1_2;

/**
 * 批下载资源上下文.
 */
public final class BatchContext {

    private final Set<String> batchResIds;

    private final HashMap<String, Condition> waitingConditions = new HashMap<>();
    private final HashSet<String> downloadedIds = new HashSet<>();
    private final HashMap<String, Long> priorities = new HashMap<>();

    private final ReentrantLock lock = new ReentrantLock();

    /**
     * This is set once by checkBatchDone and never cleared. After that, awaitDownload returns at
     * once and no further release runs.
     */
    private boolean released = false;

    public BatchContext(@l_2 Set<String> batchResIds) {
        l0_2.q(batchResIds, "batchResIds");
        this.batchResIds = batchResIds;
        for (String resId : batchResIds) {
            // Every id starts at priority 0L, so ids never given a priority sort as 0.
            priorities.put(resId, 0L);
        }
    }

    /**
     * 检测批下载是否完成.
     */
    private void checkBatchDone() {
        class CheckDoneAction extends n0_2 implements a_2 {
            CheckDoneAction() {
                super(0);
            }

            void doInvoke() {
                if (released) return;
                Set<String> leftIds = m1_2.y(batchResIds, downloadedIds);
                Set<String> waitingIds = waitingConditions.keySet();
                l0_2.h(waitingIds, "waitingDownloadThread.keys");
                leftIds = m1_2.y(leftIds, waitingIds);
                // The flag is set before releaseAll, so later checks on this context do nothing.
                if (leftIds.isEmpty()) {
                    released = true;
                    releaseAll();
                }
            }

            @Override
            public Object invoke() {
                doInvoke();
                return h2_2.a;
            }
        }

        runSafely(new CheckDoneAction());
    }

    /**
     * 资源{@param resId}下载完成.
     */
    public void markDownloaded(@l_2 String resId) {
        l0_2.q(resId, "resId");
        class MarkDownloadedAction extends n0_2 implements a_2 {
            MarkDownloadedAction() {
                super(0);
            }

            void doInvoke() {
                downloadedIds.add(resId);
                checkBatchDone();
            }

            @Override
            public Object invoke() {
                doInvoke();
                return h2_2.a;
            }
        }

        runSafely(new MarkDownloadedAction());
    }

    /**
     * 设置资源的下载优先级.
     */
    public void setPriority(@l_2 String resId, @l_2 ResConfig config) {
        l0_2.q(resId, "resId");
        l0_2.q(config, "config");
        class SetPriorityAction extends n0_2 implements a_2 {
            SetPriorityAction() {
                super(0);
            }

            void doInvoke() {
                priorities.put(resId, config.priority);
            }

            @Override
            public Object invoke() {
                doInvoke();
                return h2_2.a;
            }
        }

        runSafely(new SetPriorityAction());
    }

    /**
     * 安全地运行一段逻辑.
     */
    private void runSafely(final a_2<h2_2> action) {
        // The lock is reentrant, so an action can call other runSafely methods while already
        // holding it, such as markDownloaded into checkBatchDone or releaseAll into
        // releaseDownload.
        lock.lock();
        try {
            // Any Exception, including an interrupted await, is logged and swallowed here. Callers
            // never see it.
            action.invoke();
        } catch (Exception e) {
            Logger.error(BatchContextTags.TAG, "Safe Lock Action Exception: " + e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 释放所有下载线程.
     */
    private void releaseAll() {
        class ReleaseAllAction extends n0_2 implements a_2 {
            ReleaseAllAction() {
                super(0);
            }

            void doInvoke() {
                // 按优先级释放线程开始下载
                class ReleaseByPriorityAction extends n0_2 implements a_2 {
                    ReleaseByPriorityAction() {
                        super(0);
                    }

                    void doInvoke() {
                        Set<String> keys = waitingConditions.keySet();
                        l0_2.h(keys, "waitingDownloadThread.keys");
                        Iterable<String> sorted = e0_2.X4(e0_2.u5(keys, new Comparator<String>() {
                            public int compare(String o1, String o2) {
                                Long value1 = priorities.get(o1);
                                // Ids with no stored priority compare as 0L.
                                if (value1 == null) {
                                    value1 = 0L;
                                }

                                Long value2 = priorities.get(o2);
                                if (value2 == null) {
                                    value2 = 0L;
                                }
                                return g_2.l(value1, value2);
                            }
                        }));
                        Logger.info(BatchContextTags.TAG, "Release Batch Download by Priority: " + sorted);
                        // Every signal is sent while this thread holds the lock, so the woken
                        // threads continue only after the whole loop has ended.
                        for (String resId : sorted) {
                            l0_2.h(resId, "resId");
                            releaseDownload(resId);
                        }
                    }

                    @Override
                    public Object invoke() {
                        doInvoke();
                        return h2_2.a;
                    }
                }

                runSafely(new ReleaseByPriorityAction());
            }

            @Override
            public Object invoke() {
                doInvoke();
                return h2_2.a;
            }
        }

        // The release is handed to ThreadUtil rather than run inline. The caller may be
        // awaitDownload, which still holds the lock and has not yet called await, and a signal
        // sent before await is not seen, so that waiter would block.
        ThreadUtil.runInThread$default(ThreadUtil.INSTANCE, "ReleaseBatchDownload", null, new ReleaseAllAction(), 2, null);
    }

    /**
     * 资源下载线程请求等待开始下载.
     */
    public void awaitDownload(@l_2 String resId) {
        l0_2.q(resId, "resId");
        class AwaitDownloadAction extends n0_2 implements a_2 {
            AwaitDownloadAction() {
                super(0);
            }

            void doInvoke() {
                if (released) {
                    return;
                }

                // A resource that has already been downloaded does not wait.
                if (downloadedIds.contains(resId)) {
                    return;
                }

                Logger.info(BatchContextTags.TAG, "Download " + resId + " is Waiting... Priority: " + priorities.get(resId));
                Condition thread = waitingConditions.get(resId);
                // A second caller for the same id reuses this Condition, so one signalAll wakes
                // both.
                if (thread == null) {
                    thread = lock.newCondition();
                    l0_2.h(thread, "lock.newCondition()");
                    waitingConditions.put(resId, thread);
                }
                // The check runs after registering, so this caller already counts as waiting. If
                // it was the last one outstanding, the release is triggered from here.
                checkBatchDone();
                try {
                    // await gives up the lock, which lets the release work take it and signal this
                    // condition.
                    thread.await();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait. runSafely logs it, and awaitDownload then
                    // returns as if released.
                    throw rethrow(e);
                }
            }

            @Override
            public Object invoke() {
                doInvoke();
                return h2_2.a;
            }
        }

        runSafely(new AwaitDownloadAction());
    }

    /**
     * 释放资源下载线程.
     */
    private void releaseDownload(final String resId) {
        class ReleaseDownloadAction extends n0_2 implements a_2 {
            ReleaseDownloadAction() {
                super(0);
            }

            void doInvoke() {
                Condition thread = waitingConditions.get(resId);
                if (thread != null) {
                    thread.signalAll();
                }
                waitingConditions.remove(resId);
                Logger.info(BatchContextTags.TAG, "Release Download Thread for " + resId);
            }

            @Override
            public Object invoke() {
                doInvoke();
                return h2_2.a;
            }
        }

        runSafely(new ReleaseDownloadAction());
    }

    /**
     * 不经包装地抛出受检异常, 交由{@code runSafely}记录.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast is not checked at run time, so the checked exception leaves unwrapped.
        throw (T) thrown;
    }

}
