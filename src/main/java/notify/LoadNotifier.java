/*
 * Keeps a list of ResLoadListeners without duplicates and hands each finished load's result to
 * every one of them in turn, on the caller's thread.
 */
package notify;

import java.util.concurrent.CopyOnWriteArrayList;

import api.ResLoadListener;
import common.Logger;
import common.ResEntity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells a client's ResLoadListeners of every finished load.
 */
public final class LoadNotifier {

    /**
     * Copy-on-write lets listeners be added or cleared while notifyLoaded runs; a loop already
     * running keeps the snapshot it started with.
     */
    private final CopyOnWriteArrayList<ResLoadListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(@NotNull ResLoadListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /** result is null when the load failed. */
    public void notifyLoaded(@Nullable ResEntity result) {
        for (ResLoadListener listener : listeners) {
            try {
                listener.onLoaded(result);
            } catch (RuntimeException e) {
                Logger.error("GaldeRel", "ResLoadListener failed", e);
            }
        }
    }
}
