/*
 * Forwards a batch's final outcome to a listener, passing the success flag, the per-id results and
 * the per-id errors unchanged.
 */
package util;

import java.util.Map;

import api.BatchListener;
import api.LoadError;
import api.ResEntrance;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers for batch listeners.
 */
public final class BatchListenerUtils {

    private BatchListenerUtils() {
    }

    public static void notifyFinished(@NotNull BatchListener listener, boolean allSuccess,
                                      @NotNull Map<String, ResEntrance> results, @NotNull Map<String, LoadError> errors) {
        listener.onFinished(allSuccess, results, errors);
    }
}
