package delegate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Downloads resource files for the SDK; the host app may hand in its own.
 */
public interface DownloadDelegate {
    /** Downloads url to the file destPath (parent dirs made); progress 0..1 to listener (nullable); true on success. */
    boolean download(@NotNull String url, @NotNull String destPath, @Nullable Progress listener);

    interface Progress {
        void onProgress(float progress);
    }
}
