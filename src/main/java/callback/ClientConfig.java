package callback;

import org.jetbrains.annotations.Nullable;

/**
 * Held by a DeliveryClient; told after each fetch of the client's configs whether it succeeded (a 304 answer counts
 * as success). Called on the thread that fetched.
 */
public interface ClientConfig {
    void onFetchResult(boolean success, @Nullable String message);
}
