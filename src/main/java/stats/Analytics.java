package stats;

/**
 * Setting GaldeRel holds; no SDK code reads it.
 */
public interface Analytics {
}
