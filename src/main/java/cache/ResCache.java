package cache;

import java.util.concurrent.ConcurrentHashMap;

import common.ResEntity;
import galderel.AppInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import store.LocalResStore;
import store.PresetResStore;

/**
 * The copy of a resource a client hands out: the newer of the stored and the preset one (the stored
 * one on a tie), kept in memory when the memory cache is on.
 */
public final class ResCache {

    @NotNull
    private final LocalResStore localStore;
    @NotNull
    private final PresetResStore presetStore;
    private final boolean memoryCache;
    private final ConcurrentHashMap<String, ResEntity> memory = new ConcurrentHashMap<>();
    /** The store's change count the memory copies were taken at. */
    private volatile int seenChanges;

    public ResCache(@NotNull AppInfo appInfo, @NotNull LocalResStore localStore, boolean memoryCache) {
        this.localStore = localStore;
        this.presetStore = new PresetResStore(appInfo);
        this.memoryCache = memoryCache;
    }

    @Nullable
    public ResEntity get(@NotNull String resId) {
        if (memoryCache) {
            int changes = localStore.getChangeCount();
            if (changes != seenChanges) {
                memory.clear();
                seenChanges = changes;
            }
            ResEntity cached = memory.get(resId);
            if (cached != null) {
                return cached;
            }
        }
        ResEntity local = localStore.getRes(resId);
        ResEntity preset = presetStore.getRes(resId);
        ResEntity best = preset != null && (local == null || preset.version > local.version) ? preset : local;
        if (memoryCache && best != null) {
            memory.put(resId, best);
        }
        return best;
    }

    public void invalidate(@NotNull String resId) {
        memory.remove(resId);
    }
}
