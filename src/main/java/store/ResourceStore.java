package store;

/**
 * Setting GaldeRel holds; no SDK code reads it.
 */
public interface ResourceStore {
}
