package util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.Logger;
import galderel.GaldeRel;
import report.ReportDelegate;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the SDK's tracked events until flush hands them to GaldeRel's report delegate.
 */
public final class Tracker {
    public static final Tracker INSTANCE = new Tracker();

    private final List<Event> events = new ArrayList<>();

    private Tracker() {
    }

    /** Adds an event; params are copied. */
    public void track(@NotNull String name, @Nullable Map<String, String> params) {
        Intrinsics.checkNotNullParameter(name, "name");
        Map<String, String> copy = params != null ? new HashMap<>(params) : new HashMap<>();
        synchronized (this.events) {
            this.events.add(new Event(name, copy));
        }
    }

    /** Hands every held event to the report delegate, in order; keeps them while no delegate is set. */
    public void flush() {
        GaldeRel galdeRel = GaldeRel.INSTANCE;
        if (!galdeRel.hasReportDelegate()) {
            return;
        }
        ReportDelegate delegate = galdeRel.getReportDelegate();
        List<Event> pending;
        synchronized (this.events) {
            pending = new ArrayList<>(this.events);
            this.events.clear();
        }
        for (Event event : pending) {
            try {
                delegate.report(event.name, event.params);
            } catch (RuntimeException e) {
                Logger.error("Tracker", "report delegate failed for " + event.name, e);
            }
        }
    }

    private static final class Event {
        final String name;
        final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }
    }
}
