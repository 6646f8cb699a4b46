package api;

import org.jetbrains.annotations.Nullable;

/**
 * Told of every finished load of a client; res is null when the load failed.
 */
public interface ResLoadListener {

    void onLoaded(@Nullable Res res);
}
