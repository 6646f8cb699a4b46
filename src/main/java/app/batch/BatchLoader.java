/*
 * Fans one set of resource ids out to a ResLoader, one call per id, and gathers the outcomes into
 * one BatchListener notification. Each start method first calls prepareResIds, which normalizes
 * the ids and resets the pending set and the progress map, then gives every id a ResItemListener
 * bound to it. Those listeners report back through updateProgress and onItemFinished, which are
 * synchronized on the loader and update the shared maps, and finishIfDone tells the listener once
 * pending is empty. The load variants share one BatchContext across their ids when GaldeRel's
 * update check is on, and startLoadTask narrows the batch to ids that have a task id.
 */
package app.batch;

import api.BatchListener;
import api.LoadError;
import api.LoadListener;
import api.ResEntrance;
import api.ResIdUtils;

import common.Logger;

import galderel.GaldeRel;
import galderel.ResLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.BatchListenerUtils;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

/**
 * 批资源下载监听适配.
 * 此处作为一个适配监听对象, 集中管理所有下载请求的结果, 并在所有请求都完成后通过{@code BatchListener}进行通知.
 */
public final class BatchLoader {

    /**
     * Ids as passed in; each start method normalizes them again through ResIdUtils.
     */
    private final Set<String> resIds;
    private final BatchListener listener;
    private final ResLoader loader;
    /**
     * Read only by startLoadTask, which ignores entries whose key is not among the normalized ids.
     */
    private final Map<String, Long> resAndTaskIds;

    /**
     * Cleared by any failed item and never reset, so a reused loader keeps earlier failures, as it
     * keeps results and errors.
     */
    private boolean allSuccess = true;
    private final HashSet<String> pending = new HashSet<>();
    private final HashMap<String, ResEntrance> results = new HashMap<>();
    private final HashMap<String, LoadError> errors = new HashMap<>();
    /**
     * Last reported progress per id, averaged for onProgress.
     */
    private final HashMap<String, Float> progressMap = new HashMap<>();

    /**
     * 批资源下载监听适配.
     */
    public BatchLoader(@NotNull Set<String> resIds,
                       @Nullable BatchListener listener,
                       @NotNull ResLoader loader,
                       @NotNull Map<String, Long> resAndTaskIds) {
        Intrinsics.checkNotNullParameter(resIds, "resIds");
        Intrinsics.checkNotNullParameter(loader, "loader");
        Intrinsics.checkNotNullParameter(resAndTaskIds, "resAndTaskIds");
        this.resIds = resIds;
        this.listener = listener;
        this.loader = loader;
        this.resAndTaskIds = resAndTaskIds;
    }

    /**
     * Kotlin default constructor: mask 8 replaces resAndTaskIds with an empty map.
     */
    public BatchLoader(Set<String> resIds, BatchListener listener, ResLoader loader, Map<String, Long> resAndTaskIds, int mask, Object marker) {
        this(resIds, listener, loader, (mask & 8) != 0 ? new HashMap<String, Long>() : resAndTaskIds);
    }

    /**
     * 根据下载配置和资源id集合创建{@code BatchContext}
     */
    private BatchContext newBatchContext(Set<String> ids) {
        // With update checking off, each loader call gets null as its context.
        if (!GaldeRel.INSTANCE.isUpdateCheck()) {
            return null;
        }

        return new BatchContext(ids);
    }

    /**
     * 检查所有下载请求是否已完成.
     */
    private synchronized void finishIfDone() {
        // This is reached from onItemFinished, and from startLoadTask when none of its ids has a
        // task id, so an empty id set never notifies the listener.
        if (pending.isEmpty()) {
            // With a null listener the results are still collected, but nobody is told.
            if (listener != null) {
                BatchListenerUtils.notifyFinished(listener, allSuccess, results, errors);
            }
        }
    }

    /**
     * 更新下载进度.
     */
    private synchronized void updateProgress(String resId, float progress) {
        progressMap.put(resId, progress);
        int total = progressMap.size();
        if (total == 0) {
            return;
        }
        // Example: three ids at 1.0, 0.5 and 0 average to 0.5, and with one of them finished,
        // finished = 3 - 2 = 1. Ids that have not reported yet count as 0 because prepareResIds
        // seeds them.
        progress = CollectionsKt.sumOfFloat(progressMap.values()) / total;
        int finished = total - pending.size();
        BatchListener batchListener = listener;
        if (batchListener != null) {
            batchListener.onProgress(finished, total, progress);
        }
    }

    /**
     * 单个资源加载完成回调.
     */
    private synchronized void onItemFinished(String resId, boolean success, ResEntrance entrance, LoadError err) {
        // An item that reports success without an entrance counts as a failure, and its error is
        // kept.
        boolean isSuccess = success && entrance != null;
        allSuccess = allSuccess && isSuccess;
        if (!isSuccess) {
            errors.put(resId, err);
        }
        // A non-null entrance is kept even for a failed item, so results and errors can both hold
        // the same id.
        if (entrance != null) {
            results.put(resId, entrance);
        }
        pending.remove(resId);
        Logger.info(LoaderTags.TAG, "Batch Item(" + resId + ") Finished. Success: " + success + " ErrorCode: " + err.code() + ", " + err.message());
        finishIfDone();
    }

    /**
     * 开始处理所有资源下载请求.
     */
    public void startLoad(boolean disable304) {
        Set<String> ids = prepareResIds();
        Logger.info(LoaderTags.TAG, "Start Batch Load(" + ids + ")...");
        BatchContext ctx = newBatchContext(ids);
        // Each id gets its own ResItemListener while all of them share one ctx.
        for (final String resId : ids) {
            loader.load(resId, new ResItemListener(resId), ctx, disable304);
        }
    }

    /**
     * 批获取下载配置.
     */
    public void startFetchConfig() {
        Set<String> ids = prepareResIds();
        Logger.info(LoaderTags.TAG, "Start Batch Fetch Config(" + ids + ")...");
        for (final String resId : ids) {
            loader.fetchConfig(resId, new ResItemListener(resId));
        }
    }

    /**
     * 批资源下载最新版本.
     */
    public void startLoadLatest(boolean disable304) {
        Set<String> ids = prepareResIds();
        Logger.info(LoaderTags.TAG, "Start Batch Load Latest(" + ids + ")...");
        BatchContext ctx = newBatchContext(ids);
        for (final String resId : ids) {
            ResLoader.loadLatest$default(loader, resId, new ResItemListener(resId), ctx, false, disable304, 8, null);
        }
    }

    /**
     * 整理并预处理需要请求的资源下载请求.
     */
    private synchronized Set<String> prepareResIds() {
        Set<String> ids = ResIdUtils.normalize(resIds);
        // Resets only pending and progress, so calling another start method on the same instance
        // starts the count over.
        pending.clear();
        pending.addAll(ids);
        progressMap.clear();
        for (String id : ids) {
            progressMap.put(id, 0F);
        }
        return ids;
    }

    /**
     * 单个下载监听.
     */
    public final class ResItemListener implements LoadListener {

        @NotNull
        private final String resId;

        public ResItemListener(@NotNull String resId) {
            Intrinsics.checkNotNullParameter(resId, "resId");
            this.resId = resId;
        }

        @NotNull
        public final String getResId() {
            return resId;
        }

        @Override
        public void onProgress(float progress) {
            // Both callbacks go to the outer synchronized methods, so callbacks from several
            // loader threads change the shared maps one at a time.
            updateProgress(resId, progress);
        }

        @Override
        public void onFinished(boolean success, @Nullable ResEntrance entrance, @NotNull LoadError error) {
            Intrinsics.checkNotNullParameter(error, "error");
            onItemFinished(resId, success, entrance, error);
        }

    }

    /**
     * 根据任务id批量下载.
     */
    public void startLoadTask(boolean disable304) {
        Set<String> ids = prepareResIds();
        // LinkedHashMap keeps the iteration order of resAndTaskIds for the load calls. Example:
        // ids {a, b} with tasks {a:7, c:9} give batch {a:7}, and pending becomes {a}.
        Map<String, Long> batch = new LinkedHashMap<>();
        for (Map.Entry<String, Long> entry : resAndTaskIds.entrySet()) {
            if (ids.contains(entry.getKey())) {
                batch.put(entry.getKey(), entry.getValue());
            }
        }
        synchronized (this) {
            // Ids left out of the batch never finish, so the batch does not wait for them.
            pending.retainAll(batch.keySet());
            progressMap.keySet().retainAll(batch.keySet());
            // With no id left to load, no item finishes to tell the listener, so it is told here.
            if (batch.isEmpty() && !ids.isEmpty()) {
                finishIfDone();
            }
        }

        Logger.info(LoaderTags.TAG, "Start Batch Load Task(" + batch + ")...");
        // Built from batch keys only, because BatchContext releases no waiter until each of its
        // ids is downloaded or waiting, and an id with no task would never arrive.
        BatchContext ctx = newBatchContext(batch.keySet());
        for (Map.Entry<String, Long> task : batch.entrySet()) {
            String resId = task.getKey();
            // Unboxing throws NullPointerException if the map holds a null task id.
            long taskId = task.getValue();
            loader.loadTask(resId, taskId, new ResItemListener(resId), ctx, disable304);
        }
    }

    /**
     * 批预加载最新版本.
     */
    public void startPreloadLatest(boolean disable304) {
        Set<String> ids = prepareResIds();
        Logger.info(LoaderTags.TAG, "Start Batch Preload Latest(" + ids + ")...");
        for (final String resId : ids) {
            loader.preloadLatest(resId, new ResItemListener(resId), disable304);
        }
    }

}
