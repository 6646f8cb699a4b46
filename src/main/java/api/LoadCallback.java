package api;

/**
 * The listener type the client's load methods take.
 */
public interface LoadCallback extends LoadListener {
}
