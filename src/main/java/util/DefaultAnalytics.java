package util;

import kotlin.jvm.internal.DefaultConstructorMarker;
import stats.Analytics;

/**
 * Default analytics setting GaldeRel holds; only its enabled flag is kept.
 */
public final class DefaultAnalytics implements Analytics {

    private final boolean enabled;

    public DefaultAnalytics(boolean enabled) {
        this.enabled = enabled;
    }

    /** Mask 1 leaves enabled false. */
    public DefaultAnalytics(boolean enabled, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : enabled);
    }
}
