package api;

/**
 * The listener type the client's batch methods take.
 */
public interface BatchCallback extends BatchListener {
}
