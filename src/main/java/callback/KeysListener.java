package callback;

import java.util.Map;

import data.DataItem;

import org.jetbrains.annotations.NotNull;

/**
 * Registered for a list of keys; after a fetch that changed any of them, told once with each changed key and its new
 * item (null when the key was removed).
 */
public interface KeysListener {
    void onKeysChanged(@NotNull Map<String, DataItem> changed);
}
