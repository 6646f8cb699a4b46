package report;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The host app's event sink; util.Tracker hands it the SDK's tracked events.
 */
public interface ReportDelegate {
    void report(@NotNull String eventName, @NotNull Map<String, String> params);
}
