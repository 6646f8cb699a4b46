package delegate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the SDK's HTTP requests; the host app may hand in its own.
 */
public interface NetworkDelegate {
    /**
     * Sends one request (body null for none) and returns the response body: "" when the server sent none
     * (304 Not Modified, 204), null when the request failed or the status was not 2xx.
     */
    @Nullable
    String request(@NotNull String method, @NotNull String url, @Nullable String body);
}
