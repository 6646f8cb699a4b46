/*
 * Keeps a store name and an optional Loader.Config, and supplies a Config whose storages read and
 * write strings through private SharedPreferences files named after each storage.
 */
package internal;

import android.content.Context;
import android.content.SharedPreferences;

import galderel.GaldeRel;
import kotlin.jvm.internal.DefaultConstructorMarker;
import loading.Loader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import store.KeyValueStore;

/**
 * Loader over a named config store; GaldeRel only holds it.
 */
public final class DefaultLoader implements Loader {

    @NotNull
    private final String storeName;
    @Nullable
    private final Loader.Config config;

    public DefaultLoader(@NotNull String storeName, @Nullable Loader.Config config) {
        this.storeName = storeName;
        this.config = config;
    }

    /** Mask 2 leaves config null. */
    public DefaultLoader(String storeName, Loader.Config config, int mask, DefaultConstructorMarker marker) {
        this(storeName, (mask & 2) != 0 ? null : config);
    }

    /**
     * Creates SharedPreferences-backed storages from the given context, or from GaldeRel's context
     * when none is given.
     */
    public static final class Config implements Loader.Config {

        @Nullable
        private final Context context;

        public Config(@Nullable Context context) {
            this.context = context;
        }

        /** Mask 1 leaves context null. */
        public Config(Context context, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? null : context);
        }

        @Override
        @NotNull
        public KeyValueStore createStorage(@NotNull String name) {
            // The context is resolved on every call, so a Config built without one works once
            // GaldeRel has a context; each call wraps a new object around the one preferences
            // instance Android keeps for that name.
            Context ctx = context != null ? context : GaldeRel.INSTANCE.getContext();
            final SharedPreferences prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
            return new KeyValueStore() {
                @Override
                public String getString(String key, String def) {
                    // def comes back when the key was never written; LocalResStore passes an empty
                    // string and then treats the record as absent.
                    return prefs.getString(key, def);
                }

                @Override
                public void putString(String key, String value) {
                    // Unlike apply, commit writes to disk before returning, so putString blocks on
                    // that I/O; its boolean result is not looked at.
                    prefs.edit().putString(key, value).commit();
                }
            };
        }
    }
}
