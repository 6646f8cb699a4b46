package loading;

import store.KeyValueStore;

/**
 * Loader setting GaldeRel holds; only its nested Config is used, to create storages.
 */
public interface Loader {

    interface Config {
        /** Returns the storage of the given name, created on first use. */
        KeyValueStore createStorage(String name);
    }
}
