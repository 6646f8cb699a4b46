package callback;

import data.DataItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Told for each key a fetch added, changed (oldItem null when added) or removed (newItem null).
 */
public interface DataChangeListener {
    void onDataChange(@NotNull String key, @Nullable DataItem oldItem, @Nullable DataItem newItem);
}
