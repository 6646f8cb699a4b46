package api;

import org.jetbrains.annotations.NotNull;

/**
 * A resource available on the device.
 */
public interface Res {

    /** Path of the resource's file. */
    @NotNull
    String getLocalPath();
}
