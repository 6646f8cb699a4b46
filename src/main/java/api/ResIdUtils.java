package api;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import validate.ResIdValidator;

/**
 * Helpers for resource ids.
 */
public final class ResIdUtils {

    private ResIdUtils() {
    }

    /** Trims each id and drops blank or invalid ones, keeping the order. */
    @NotNull
    public static Set<String> normalize(@NotNull Collection<String> ids) {
        Set<String> result = new LinkedHashSet<>();
        for (String id : ids) {
            if (id == null) {
                continue;
            }
            String trimmed = id.trim();
            if (ResIdValidator.INSTANCE.isValid(trimmed)) {
                result.add(trimmed);
            }
        }
        return result;
    }
}
