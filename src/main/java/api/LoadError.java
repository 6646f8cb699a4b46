/*
 * Holds a load's result code and message as fixed values. LoadListener.onFinished always receives
 * one, so a success also comes with an instance, whose code is 0.
 */
package api;

import org.jetbrains.annotations.NotNull;

/**
 * Result code and message of a load; code 0 means success.
 */
public final class LoadError {

    private final int code;
    @NotNull
    private final String message;

    public LoadError(int code, @NotNull String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    @NotNull
    public String message() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadError(" + code + ", " + message + ")";
    }
}
