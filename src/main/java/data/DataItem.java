/*
 * Immutable holder of one fetched config: DeliveryClient builds it from a config JSON's id and
 * version and keeps the whole JSON text as the value. DeliveryClient then compares version and
 * value against the held item to tell which keys changed.
 */
package data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * One config the server published: its key (the resource id), its version and its config JSON
 * ({"id","version","url","md5","size","priority","taskId","fileExtra"}).
 */
public final class DataItem {
    @NotNull
    private final String key;
    private final long version;
    @Nullable
    private final String value;

    /**
     * Only the key is checked for null. A null value reaches DeliveryClient's change check as the
     * text "null" through String.valueOf before it is compared.
     */
    public DataItem(@NotNull String key, long version, @Nullable String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
        this.version = version;
        this.value = value;
    }

    @NotNull
    public String getKey() {
        return this.key;
    }

    public long getVersion() {
        return this.version;
    }

    @Nullable
    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "DataItem(key=" + this.key + ", version=" + this.version + ", value=" + this.value + ")";
    }
}
