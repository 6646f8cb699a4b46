package api;

import org.jetbrains.annotations.NotNull;

/**
 * Asked before each load of a client; a load it stops fails with ResLoader.ERROR_INTERCEPTED.
 */
public interface ResInterceptor {

    /** Returns true to stop the load of resId. */
    boolean intercept(@NotNull String resId);
}
