package report;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the SDK's tracked events (DeliveryClient implements it).
 */
public interface EventReporter {
    void trackEvent(@NotNull String name, long cost, int errCode, @Nullable Map<String, String> params, boolean immediately);

    /**
     * Kotlin default-argument helper: mask 2 gives cost 0, 4 errCode 0, 16 immediately false.
     */
    static void trackEvent(EventReporter reporter, String name, long cost, int errCode, Map params, boolean immediately, int mask, Object marker) {
        if ((mask & 2) != 0) {
            cost = 0L;
        }
        if ((mask & 4) != 0) {
            errCode = 0;
        }
        if ((mask & 16) != 0) {
            immediately = false;
        }
        reporter.trackEvent(name, cost, errCode, params, immediately);
    }
}
