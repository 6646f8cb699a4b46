/*
 * Mutable code-and-message record: ResLoader fills one when an interceptor stops a load, and
 * ErrorResults copies it into a LoadError.
 */
package errors;

import org.jetbrains.annotations.NotNull;

/**
 * Mutable error record of a request; code 0 = no error.
 */
public final class ErrorInfo {

    private int code;
    @NotNull
    private String message = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    public void setMessage(@NotNull String message) {
        this.message = message;
    }
}
