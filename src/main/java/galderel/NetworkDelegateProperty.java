/*
 * Exposes GaldeRel's networkDelegate as a Kotlin mutable property reference tied to one GaldeRel
 * instance, kept as the receiver and cast back to GaldeRel whenever the value is read or written.
 * Name, owner and signature identify the property to reflection.
 */
package galderel;

import delegate.NetworkDelegate;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference0;

/**
 * Property adapter for GaldeRel's network delegate; get and set forward to the GaldeRel receiver.
 */
public final class NetworkDelegateProperty extends MutablePropertyReference0 {
    public NetworkDelegateProperty(GaldeRel galdeRel) {
        super(galdeRel);
    }

    @Override
    @Nullable
    public Object get() {
        // Reads through the getter on every call, so a later setNetworkDelegate is seen at once.
        return ((GaldeRel) this.receiver).getNetworkDelegate();
    }

    @Override
    public String getName() {
        return "networkDelegate";
    }

    @Override
    public kotlin.reflect.KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(GaldeRel.class);
    }

    @Override
    public void set(@Nullable Object value) {
        ((GaldeRel) this.receiver).setNetworkDelegate((NetworkDelegate) value);
    }

    @Override
    public String getSignature() {
        return "getNetworkDelegate()Lcom/tencent/raft/standard/net/IRNetwork;";
    }
}
