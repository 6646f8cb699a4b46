package api;

/**
 * State of a resource on the device compared with the config server.
 */
public enum ResStatus {
    /** No client to ask. */
    UNKNOWN,
    /** No copy on the device. */
    NONE,
    /** The copy shipped in the app's assets is the one in use and nothing newer is known. */
    PRESET,
    /** The downloaded copy is the newest known. */
    LATEST,
    /** The server holds a newer version than the device. */
    UPDATE_AVAILABLE
}
