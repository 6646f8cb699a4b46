/*
 * Holds back the download threads of one batch until every id in the batch has either finished or
 * is waiting, then lets the waiters go in descending priority order. A download thread calls
 * awaitDownload with its id and blocks on a Condition of the shared lock, markDownloaded records a
 * finished id, and setPriority records a priority for the later ordering. After each change
 * checkBatchDone subtracts downloaded and waiting ids from the batch. When nothing is left it
 * marks the context released and starts releaseAll, which signals every waiting id. After
 * construction the maps and the released flag are read and changed only inside runSafely, which
 * holds lock and logs exceptions instead of passing them to callers.
 */
package app.batch;

import kotlin.comparisons.ComparisonsKt;

import common.Logger;
import core.ResConfig;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

import util.ThreadUtil;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

/**
 * 批下载资源上下文.
 */
public final class BatchContext {

    /**
     * Ids that must each be downloaded or waiting before any waiter is released.
     */
    private final Set<String> batchResIds;

    /**
     * One Condition per waiting id, made from lock so that await gives the lock up; an entry is
     * removed once its id has been signalled.
     */
    private final HashMap<String, Condition> waitingConditions = new HashMap<>();
    /**
     * Ids reported through markDownloaded; awaitDownload returns at once for these, and
     * checkBatchDone counts them as settled.
     */
    private final HashSet<String> downloadedIds = new HashSet<>();
    /**
     * Priority per id, read only when ordering the release; an id missing here sorts as 0.
     */
    private final HashMap<String, Long> priorities = new HashMap<>();

    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Set once by checkBatchDone and never cleared, after which awaitDownload returns at once and
     * later checks do nothing.
     */
    private boolean released = false;

    public BatchContext(@NotNull Set<String> batchResIds) {
        Intrinsics.checkNotNullParameter(batchResIds, "batchResIds");
        this.batchResIds = batchResIds;
        for (String resId : batchResIds) {
            // Every batch id starts at priority 0 until setPriority replaces it.
            priorities.put(resId, 0L);
        }
    }

    /**
     * 检测批下载是否完成.
     */
    private void checkBatchDone() {
        // Runs under lock, taken again on the same thread when reached from markDownloaded or
        // awaitDownload, which already hold it.
        class CheckDoneAction extends Lambda implements Function0 {
            CheckDoneAction() {
                super(0);
            }

            void doInvoke() {
                if (released) return;
                // Example: batch {a,b,c}, downloaded {a} and waiting {b} leave {c}, so nobody is
                // released until c finishes or starts waiting.
                Set<String> leftIds = SetsKt.minus(batchResIds, downloadedIds);
                Set<String> waitingIds = waitingConditions.keySet();
                Intrinsics.checkNotNullExpressionValue(waitingIds, "waitingConditions.keys");
                leftIds = SetsKt.minus(leftIds, waitingIds);
                if (leftIds.isEmpty()) {
                    // Set before releaseAll so that later awaitDownload calls skip waiting and
                    // repeated checks cannot start a second release.
                    released = true;
                    releaseAll();
                }
            }

            @Override
            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }
        }

        runSafely(new CheckDoneAction());
    }

    /**
     * 资源{@param resId}下载完成.
     */
    public void markDownloaded(@NotNull String resId) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        class MarkDownloadedAction extends Lambda implements Function0 {
            MarkDownloadedAction() {
                super(0);
            }

            void doInvoke() {
                // A finished id no longer has to be waited for, so this may complete the batch for
                // threads already blocked.
                downloadedIds.add(resId);
                checkBatchDone();
            }

            @Override
            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }
        }

        runSafely(new MarkDownloadedAction());
    }

    /**
     * 设置资源的下载优先级.
     */
    public void setPriority(@NotNull String resId, @NotNull ResConfig config) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        Intrinsics.checkNotNullParameter(config, "config");
        class SetPriorityAction extends Lambda implements Function0 {
            SetPriorityAction() {
                super(0);
            }

            void doInvoke() {
                // Ids outside the batch are stored too, but only waiting ids are ever sorted.
                priorities.put(resId, config.priority);
            }

            @Override
            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }
        }

        runSafely(new SetPriorityAction());
    }

    /**
     * 安全地运行一段逻辑.
     */
    private void runSafely(final Function0<Unit> action) {
        // ReentrantLock lets an action that calls another runSafely action, such as awaitDownload
        // calling checkBatchDone, take the lock again on the same thread.
        lock.lock();
        try {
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
        class ReleaseAllAction extends Lambda implements Function0 {
            ReleaseAllAction() {
                super(0);
            }

            void doInvoke() {
                // 按优先级释放线程开始下载
                class ReleaseByPriorityAction extends Lambda implements Function0 {
                    ReleaseByPriorityAction() {
                        super(0);
                    }

                    void doInvoke() {
                        Set<String> keys = waitingConditions.keySet();
                        Intrinsics.checkNotNullExpressionValue(keys, "waitingConditions.keys");
                        // sortedWith orders ascending and reversed turns it into highest first:
                        // a=1, b=5 and c missing sort to [c, a, b] and are released as b, a, c.
                        // The sorted list is a copy, so releaseDownload can remove entries from
                        // waitingConditions while it is walked.
                        Iterable<String> sorted = CollectionsKt.reversed(CollectionsKt.sortedWith(keys, new Comparator<String>() {
                            public int compare(String o1, String o2) {
                                Long value1 = priorities.get(o1);
                                if (value1 == null) {
                                    value1 = 0L;
                                }

                                Long value2 = priorities.get(o2);
                                if (value2 == null) {
                                    value2 = 0L;
                                }
                                return ComparisonsKt.compareValues(value1, value2);
                            }
                        }));
                        Logger.info(BatchContextTags.TAG, "Release Batch Download by Priority: " + sorted);
                        for (String resId : sorted) {
                            Intrinsics.checkNotNullExpressionValue(resId, "resId");
                            releaseDownload(resId);
                        }
                    }

                    @Override
                    public Object invoke() {
                        doInvoke();
                        return Unit.INSTANCE;
                    }
                }

                // signalAll may only be called by the thread holding the lock its Condition
                // belongs to, so the release pass runs inside runSafely.
                runSafely(new ReleaseByPriorityAction());
            }

            @Override
            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }
        }

        // Handed to ThreadUtil instead of run here. The thread that called checkBatchDone holds
        // lock and, in awaitDownload, has not yet reached await. When the release pass runs on
        // another thread it must take lock first, so its signals come only after that thread is
        // blocked in await and cannot be missed.
        ThreadUtil.runInThread$default(ThreadUtil.INSTANCE, "ReleaseBatchDownload", null, new ReleaseAllAction(), 2, null);
    }

    /**
     * 资源下载线程请求等待开始下载.
     */
    public void awaitDownload(@NotNull String resId) {
        Intrinsics.checkNotNullParameter(resId, "resId");
        class AwaitDownloadAction extends Lambda implements Function0 {
            AwaitDownloadAction() {
                super(0);
            }

            void doInvoke() {
                // releaseAll has already run and nothing will signal again, so the thread goes
                // ahead without waiting.
                if (released) {
                    return;
                }

                if (downloadedIds.contains(resId)) {
                    return;
                }

                Logger.info(BatchContextTags.TAG, "Download " + resId + " is Waiting... Priority: " + priorities.get(resId));
                // A second wait for the same id reuses its Condition, so one signalAll wakes both
                // threads.
                Condition condition = waitingConditions.get(resId);
                if (condition == null) {
                    condition = lock.newCondition();
                    Intrinsics.checkNotNullExpressionValue(condition, "lock.newCondition()");
                    waitingConditions.put(resId, condition);
                }
                // The id is registered before the check, so this thread's own arrival can complete
                // the batch and start the release.
                checkBatchDone();
                try {
                    // await gives lock up until signalled, which is what lets the release thread
                    // take it.
                    condition.await();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait. The thread keeps its interrupt status, runSafely
                    // logs it, and awaitDownload then returns as if released.
                    Thread.currentThread().interrupt();
                    throw rethrow(e);
                }
            }

            @Override
            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }
        }

        runSafely(new AwaitDownloadAction());
    }

    /**
     * 释放资源下载线程.
     */
    private void releaseDownload(final String resId) {
        class ReleaseDownloadAction extends Lambda implements Function0 {
            ReleaseDownloadAction() {
                super(0);
            }

            void doInvoke() {
                Condition condition = waitingConditions.get(resId);
                if (condition != null) {
                    condition.signalAll();
                }
                // Removed so the waiting set holds only threads that have not yet been signalled.
                waitingConditions.remove(resId);
                Logger.info(BatchContextTags.TAG, "Release Download Thread for " + resId);
            }

            @Override
            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }
        }

        runSafely(new ReleaseDownloadAction());
    }

    /**
     * 不经包装地抛出受检异常, 交由{@code runSafely}记录.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original exception is thrown unwrapped. At the call site T
        // is inferred as RuntimeException, so doInvoke needs no throws clause, and the
        // RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }

}
