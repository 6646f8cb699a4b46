package galderel;

import android.app.Application;

import org.jetbrains.annotations.Nullable;

import vo.l1_2;
import vo.u0_2;

/**
 * Property adapter for GaldeRel's context; get and set forward to the GaldeRel held in field f.
 */
public final class ContextProperty extends u0_2 {
    public ContextProperty(GaldeRel galdeRel) {
        super(galdeRel);
    }

    @Override
    @Nullable
    public Object get() {
        return ((GaldeRel) this.f).getContext();
    }

    @Override
    public String getName() {
        return "context";
    }

    @Override
    public fp.h_2 r0() {
        return l1_2.d(GaldeRel.class);
    }

    @Override
    public void set(@Nullable Object value) {
        ((GaldeRel) this.f).setContext((Application) value);
    }

    @Override
    public String t0() {
        return "getContext()Landroid/app/Application;";
    }
}
