/*
 * Binds GaldeRel's downloadDelegate to a Kotlin mutable property reference on one GaldeRel
 * instance, which is held as the receiver and cast back to GaldeRel on each get or set. Name,
 * owner and signature let reflection identify the property.
 */
package galderel;

import delegate.DownloadDelegate;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference0;

/**
 * Property adapter for GaldeRel's download delegate; get and set forward to the GaldeRel receiver.
 */
public final class DownloadDelegateProperty extends MutablePropertyReference0 {
    public DownloadDelegateProperty(GaldeRel galdeRel) {
        super(galdeRel);
    }

    @Override
    @Nullable
    public Object get() {
        return ((GaldeRel) this.receiver).getDownloadDelegate();
    }

    @Override
    public String getName() {
        return "downloadDelegate";
    }

    @Override
    public kotlin.reflect.KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(GaldeRel.class);
    }

    /**
     * A non-null value of another type fails the cast with ClassCastException; null passes through
     * to the setter.
     */
    @Override
    public void set(@Nullable Object value) {
        ((GaldeRel) this.receiver).setDownloadDelegate((DownloadDelegate) value);
    }

    @Override
    public String getSignature() {
        return "getDownloadDelegate()Lcom/tencent/raft/standard/net/IRDownload;";
    }
}
