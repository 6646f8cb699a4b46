package errors;

import common.Logger;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;

/**
 * Records errors by logging them under its tag.
 */
public final class ErrorBuilder {

    @NotNull
    private final String tag;

    public ErrorBuilder(@NotNull String tag) {
        this.tag = tag;
    }

    /** Mask 1 takes the tag "GaldeRel". */
    public ErrorBuilder(String tag, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "GaldeRel" : tag);
    }

    public void addError(@NotNull ErrorInfo info) {
        Logger.e(tag, "error " + info.getCode() + ": " + info.getMessage());
    }
}
