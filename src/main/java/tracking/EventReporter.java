package tracking;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the events a request reports when the params enable reporting.
 */
public interface EventReporter {

    void report(@NotNull String eventId, @NotNull HashMap<String, String> params);
}
