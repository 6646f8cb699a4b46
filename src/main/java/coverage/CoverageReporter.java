/*
 * Reports, per resource, when a pull, download or load of a task id and version is first seen, and
 * repeats a success event once per calendar day while that pair stays unchanged. Each report
 * method loads the resource's CoverageState from the key-value store and passes the stored task
 * id, version and time for its stage to notifyIfChanged, together with two callbacks. It saves the
 * state back only when a callback fired. The callbacks go through sendEvent to reportEvent, which
 * builds the parameter map, forwards it to the optional EventReporter and logs it. The three
 * stages share one record per resource, so each report method leaves the other two stages' entries
 * as stored unless it resets the record.
 */
package coverage;

import java.util.Calendar;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import common.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

import report.EventReporter;
import store.KeyValueStore;

public final class CoverageReporter {
    /**
     * Log tag passed to Logger in reportEvent.
     */
    public final String tag;
    /**
     * The plain event names fire when a stage sees a new task id or version; the success names
     * ending in -s fire then too, and again on the first unchanged report of each later day.
     */
    public final String pullEvent;
    public final String downloadEvent;
    public final String loadEvent;
    public final String pullSuccessEvent;
    public final String downloadSuccessEvent;
    public final String loadSuccessEvent;
    /**
     * Parameter keys under which reportEvent sends the task id and the version, the version as a
     * decimal string.
     */
    public final String taskIdKey;
    public final String resVerKey;
    /**
     * Holds one serialized CoverageState per resource id, read on every report call and written
     * only when a callback fired.
     */
    @NotNull
    public final KeyValueStore storage;
    /**
     * When null, events are still logged but not sent anywhere.
     */
    @Nullable
    public final EventReporter reporter;

    public CoverageReporter(@NotNull KeyValueStore storage, @Nullable EventReporter reporter) {
        this.tag = "CoverityReporter";
        this.pullEvent = "rn-pull";
        this.downloadEvent = "rn-download";
        this.loadEvent = "rn-load";
        this.pullSuccessEvent = "rn-pull-s";
        this.downloadSuccessEvent = "rn-download-s";
        this.loadSuccessEvent = "rn-load-s";
        this.taskIdKey = "task_id";
        this.resVerKey = "res_ver";
        this.storage = storage;
        this.reporter = reporter;
    }

    /**
     * Example: the stored pull entry is task t1, version 3, recorded yesterday. reportPull(r, t1,
     * 3) fires only the success event and refreshes the pull time, while reportPull(r, t2, 3)
     * fires both events. A second call with t1 and 3 later the same day fires nothing and saves
     * nothing.
     */
    public final void reportPull(@NotNull String resId, @NotNull String taskId, int ver) throws JSONException {
        CoverageState state = CoverageState.Companion.load(this.storage, resId);

        // Adapts the stage's plain event to the Function2 that notifyIfChanged invokes; the boxed
        // version arrives as a Number and is narrowed to int.
        final class PullEventCallback extends Lambda implements Function2 {
            PullEventCallback() {
                super(2);
            }

            public final void report(@NotNull String taskId, int ver) {
                CoverageReporter.sendEvent(CoverageReporter.this, CoverageReporter.getPullEvent(CoverageReporter.this), taskId, ver);
            }

            @Override
            public Object invoke(Object taskId, Object ver) {
                this.report((String) taskId, ((Number) ver).intValue());
                return Unit.INSTANCE;
            }
        }

        // Same adapter for the success event, which runs after the plain event when both are due.
        final class PullSuccessCallback extends Lambda implements Function2 {
            PullSuccessCallback() {
                super(2);
            }

            public final void report(@NotNull String taskId, int ver) {
                CoverageReporter.sendEvent(CoverageReporter.this, CoverageReporter.getPullSuccessEvent(CoverageReporter.this), taskId, ver);
            }

            @Override
            public Object invoke(Object taskId, Object ver) {
                this.report((String) taskId, ((Number) ver).intValue());
                return Unit.INSTANCE;
            }
        }

        boolean changed = this.notifyIfChanged(taskId, ver, state.getPullTaskId(), state.getPullVer(), state.getPullTime(), new PullEventCallback(), new PullSuccessCallback());
        if (changed) {
            // An empty task id with version 0 clears the whole record, including the download and
            // load entries; the callbacks fired above send nothing for this pair because
            // reportEvent drops it.
            if (taskId.length() == 0 && ver == 0) {
                state.reset();
            } else {
                state.setPullTaskId(taskId);
                state.setPullVer(ver);
                // Stamping the current time here is what lets notifyIfChanged hold back further
                // success events until the calendar day changes.
                state.setPullTime(System.currentTimeMillis());
            }

            // Saved only after a callback fired, so repeated identical calls on one day cause no
            // store writes.
            CoverageState.Companion.save(this.storage, resId, state);
        }

    }

    /**
     * Same flow as reportPull, applied to the download entries.
     */
    public final void reportDownload(@NotNull String resId, @NotNull String taskId, int ver) throws JSONException {
        CoverageState state = CoverageState.Companion.load(this.storage, resId);

        final class DownloadEventCallback extends Lambda implements Function2 {
            DownloadEventCallback() {
                super(2);
            }

            public final void report(@NotNull String taskId, int ver) {
                CoverageReporter.sendEvent(CoverageReporter.this, CoverageReporter.getDownloadEvent(CoverageReporter.this), taskId, ver);
            }

            @Override
            public Object invoke(Object taskId, Object ver) {
                this.report((String) taskId, ((Number) ver).intValue());
                return Unit.INSTANCE;
            }
        }

        final class DownloadSuccessCallback extends Lambda implements Function2 {
            DownloadSuccessCallback() {
                super(2);
            }

            public final void report(@NotNull String taskId, int ver) {
                CoverageReporter.sendEvent(CoverageReporter.this, CoverageReporter.getDownloadSuccessEvent(CoverageReporter.this), taskId, ver);
            }

            @Override
            public Object invoke(Object taskId, Object ver) {
                this.report((String) taskId, ((Number) ver).intValue());
                return Unit.INSTANCE;
            }
        }

        boolean changed = this.notifyIfChanged(taskId, ver, state.getDownloadTaskId(), state.getDownloadVer(), state.getDownloadTime(), new DownloadEventCallback(), new DownloadSuccessCallback());
        if (changed) {
            // As in reportPull, this reset also wipes the pull and load entries.
            if (taskId.length() == 0 && ver == 0) {
                state.reset();
            } else {
                state.setDownloadTaskId(taskId);
                state.setDownloadVer(ver);
                state.setDownloadTime(System.currentTimeMillis());
            }

            CoverageState.Companion.save(this.storage, resId, state);
        }

    }

    /**
     * Same flow as reportPull, applied to the load entries.
     */
    public final void reportLoad(@NotNull String resId, @NotNull String taskId, int ver) throws JSONException {
        CoverageState state = CoverageState.Companion.load(this.storage, resId);

        final class LoadEventCallback extends Lambda implements Function2 {
            LoadEventCallback() {
                super(2);
            }

            public final void report(@NotNull String taskId, int ver) {
                CoverageReporter.sendEvent(CoverageReporter.this, CoverageReporter.getLoadEvent(CoverageReporter.this), taskId, ver);
            }

            @Override
            public Object invoke(Object taskId, Object ver) {
                this.report((String) taskId, ((Number) ver).intValue());
                return Unit.INSTANCE;
            }
        }

        final class LoadSuccessCallback extends Lambda implements Function2 {
            LoadSuccessCallback() {
                super(2);
            }

            public final void report(@NotNull String taskId, int ver) {
                CoverageReporter.sendEvent(CoverageReporter.this, CoverageReporter.getLoadSuccessEvent(CoverageReporter.this), taskId, ver);
            }

            @Override
            public Object invoke(Object taskId, Object ver) {
                this.report((String) taskId, ((Number) ver).intValue());
                return Unit.INSTANCE;
            }
        }

        boolean changed = this.notifyIfChanged(taskId, ver, state.getLoadTaskId(), state.getLoadVer(), state.getLoadTime(), new LoadEventCallback(), new LoadSuccessCallback());
        if (changed) {
            if (taskId.length() == 0 && ver == 0) {
                state.reset();
            } else {
                state.setLoadTaskId(taskId);
                state.setLoadVer(ver);
                state.setLoadTime(System.currentTimeMillis());
            }

            CoverageState.Companion.save(this.storage, resId, state);
        }

    }

    /**
     * Static bridge the local callback classes use to reach reportEvent on the enclosing instance.
     */
    public static final void sendEvent(CoverageReporter reporter, String eventId, String taskId, int ver) {
        reporter.reportEvent(eventId, taskId, ver);
    }

    /**
     * Returns true when at least one callback fired, which callers use to decide whether to save.
     * A preTime of 0 marks a stage with no recorded report, so an unchanged pair with no time
     * never triggers the daily repeat. The event callback always runs before the success callback.
     */
    public final boolean notifyIfChanged(String newTaskId, int newVer, String preTaskId, int preVer, long preTime,
            Function2<? super String, ? super Integer, Unit> eventCallback,
            Function2<? super String, ? super Integer, Unit> successCallback) {
        boolean notifyEvent = false;
        boolean notifySuccess = false;
        // A change in either the task id or the version counts; for example, going from t1/3 to
        // t1/4 fires both callbacks.
        if (!Intrinsics.areEqual(newTaskId, preTaskId) || newVer != preVer) {
            // a new task or version fires both callbacks
            notifyEvent = true;
            notifySuccess = true;
        } else if (preTime != 0L && !this.isSameDay(preTime)) {
            // unchanged state is reported again once per day
            notifySuccess = true;
        }

        if (notifyEvent) {
            eventCallback.invoke(newTaskId, newVer);
        }

        if (notifySuccess) {
            successCallback.invoke(newTaskId, newVer);
        }

        return notifyEvent || notifySuccess;
    }

    /**
     * Compares against the current clock on each call, so the result for a fixed time flips at
     * local midnight.
     */
    public final boolean isSameDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTimeInMillis(time);
        // Both are read in the device's default time zone. Checking day of year alone would match
        // the same date in different years.
        return calendar.get(Calendar.YEAR) == targetCalendar.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == targetCalendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Drops the pair of an empty task id and version 0, which the report methods use to reset a
     * record, so a reset never produces an event.
     */
    public final void reportEvent(String event, String taskId, int ver) {
        if (taskId.length() == 0 && ver == 0) {
            return;
        }

        // Example: task id t1 and version 3 give {task_id=t1, res_ver=3}.
        Map params = MapsKt.mapOf(TuplesKt.to(this.taskIdKey, taskId), TuplesKt.to(this.resVerKey, String.valueOf(ver)));
        EventReporter reporter = this.reporter;
        if (reporter != null) {
            // Only the event name and the parameter map vary between calls; the remaining
            // arguments are fixed.
            EventReporter.trackEvent(reporter, event, 0L, 0, params, false, 22, null);
        }

        // Logged at error level for every event not dropped above, whether or not a reporter is
        // present.
        Logger.e(this.tag, "eventReport, Report event: " + event + " with params: " + params);
    }

    /**
     * Static accessors that the local callback classes use to read the event name fields.
     */
    public static final String getPullEvent(CoverageReporter reporter) {
        return reporter.pullEvent;
    }

    public static final String getDownloadEvent(CoverageReporter reporter) {
        return reporter.downloadEvent;
    }

    public static final String getLoadEvent(CoverageReporter reporter) {
        return reporter.loadEvent;
    }

    public static final String getPullSuccessEvent(CoverageReporter reporter) {
        return reporter.pullSuccessEvent;
    }

    public static final String getDownloadSuccessEvent(CoverageReporter reporter) {
        return reporter.downloadSuccessEvent;
    }

    public static final String getLoadSuccessEvent(CoverageReporter reporter) {
        return reporter.loadSuccessEvent;
    }

    @NotNull
    public final KeyValueStore getStorage() {
        return this.storage;
    }

    @Nullable
    public final EventReporter getReporter() {
        return this.reporter;
    }
}
