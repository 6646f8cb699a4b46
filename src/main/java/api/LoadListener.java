package api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hears one load: its download progress, then its result.
 */
public interface LoadListener {

    /** Progress from 0 to 1. */
    void onProgress(float progress);

    void onFinished(boolean success, @Nullable ResEntrance entrance, @NotNull LoadError error);
}
