package util;

import store.ResourceStore;

/**
 * Default ResourceStore GaldeRel holds; it has no behaviour of its own.
 */
public final class DefaultResourceStore implements ResourceStore {
}
