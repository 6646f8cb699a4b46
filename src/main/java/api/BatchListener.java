package api;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Hears a batch of loads: overall progress, then every item's result.
 */
public interface BatchListener {

    void onProgress(int finished, int total, float progress);

    void onFinished(boolean allSuccess, @NotNull Map<String, ResEntrance> results, @NotNull Map<String, LoadError> errors);
}
