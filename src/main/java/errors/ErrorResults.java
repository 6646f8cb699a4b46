package errors;

import api.LoadError;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts error records into the LoadError listeners receive.
 */
public final class ErrorResults {

    private ErrorResults() {
    }

    /** A null record gives code 0 (success). */
    @NotNull
    public static LoadError toResult(@Nullable ErrorInfo info) {
        if (info == null) {
            return new LoadError(0, "");
        }
        return new LoadError(info.getCode(), info.getMessage());
    }
}
