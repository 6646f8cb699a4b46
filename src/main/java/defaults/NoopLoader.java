package defaults;

import loading.Loader;

/**
 * Default Loader GaldeRel holds; it has no behaviour of its own.
 */
public final class NoopLoader implements Loader {
}
