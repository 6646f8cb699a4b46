package api;

/**
 * Where a client's configs are published. DEFAULT is the target of the two-argument createClient.
 */
public enum Target {
    DEFAULT
}
