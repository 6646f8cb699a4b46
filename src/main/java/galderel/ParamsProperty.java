/*
 * Presents GaldeRel's params as a Kotlin mutable property reference bound to one GaldeRel
 * instance, which is stored as the receiver and cast back to GaldeRel for every get or set. Name,
 * owner and signature tell reflection which property this is.
 */
package galderel;

import api.ResHubParams;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference0;

/**
 * Property adapter for GaldeRel's params; get and set forward to the GaldeRel receiver.
 */
public final class ParamsProperty extends MutablePropertyReference0 {
    public ParamsProperty(GaldeRel galdeRel) {
        super(galdeRel);
    }

    @Override
    @Nullable
    public Object get() {
        // Nothing is cached in this reference; each get goes to getParams.
        return ((GaldeRel) this.receiver).getParams();
    }

    @Override
    public String getName() {
        return "params";
    }

    @Override
    public kotlin.reflect.KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(GaldeRel.class);
    }

    @Override
    public void set(@Nullable Object value) {
        ((GaldeRel) this.receiver).setParams((ResHubParams) value);
    }

    @Override
    public String getSignature() {
        return "getParams()Lcom/tencent/rdelivery/galderel/api/ResHubParams;";
    }
}
