package api;

/**
 * Setting GaldeRel holds; no SDK code reads it.
 */
public interface CacheManager {
}
