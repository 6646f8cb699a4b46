package galderel;

import api.CacheManager;

/**
 * Default CacheManager GaldeRel holds; it has no behaviour of its own.
 */
public final class DefaultCacheManager implements CacheManager {
}
