package task;

import java.util.concurrent.CopyOnWriteArrayList;

import api.ResInterceptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The interceptors of one client, asked in the order added.
 */
public final class InterceptorManager {

    private final CopyOnWriteArrayList<ResInterceptor> interceptors = new CopyOnWriteArrayList<>();

    public void add(@NotNull ResInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    public void clear() {
        interceptors.clear();
    }

    /** The first interceptor that stops the load of resId, null when none does. */
    @Nullable
    public ResInterceptor findStopper(@NotNull String resId) {
        for (ResInterceptor interceptor : interceptors) {
            if (interceptor.intercept(resId)) {
                return interceptor;
            }
        }
        return null;
    }
}
