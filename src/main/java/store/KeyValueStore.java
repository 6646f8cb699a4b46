package store;

/**
 * String key-value storage handed out by {@code Loader.Config.createStorage}.
 */
public interface KeyValueStore {

    String getString(String key, String def);

    void putString(String key, String value);
}
