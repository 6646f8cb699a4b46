package source;

/**
 * Setting GaldeRel holds; no SDK code reads it.
 */
public interface Source {
}
