/*
 * Lets Kotlin reflection treat GaldeRel's context as a mutable property bound to one GaldeRel
 * instance. The constructor stores that instance as the receiver, and get and set cast it back to
 * GaldeRel on each call; name, owner and signature describe the property.
 */
package galderel;

import android.app.Application;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference0;

/**
 * Property adapter for GaldeRel's context; get and set forward to the GaldeRel receiver.
 */
public final class ContextProperty extends MutablePropertyReference0 {
    public ContextProperty(GaldeRel galdeRel) {
        super(galdeRel);
    }

    @Override
    @Nullable
    public Object get() {
        return ((GaldeRel) this.receiver).getContext();
    }

    @Override
    public String getName() {
        return "context";
    }

    @Override
    public kotlin.reflect.KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(GaldeRel.class);
    }

    @Override
    public void set(@Nullable Object value) {
        ((GaldeRel) this.receiver).setContext((Application) value);
    }

    @Override
    public String getSignature() {
        // Getter descriptor: no arguments, returning an Application.
        return "getContext()Landroid/app/Application;";
    }
}
