package galderel;

import api.ResHubParams;

import org.jetbrains.annotations.Nullable;

import vo.l1_2;
import vo.u0_2;

/**
 * Property adapter for GaldeRel's params; get and set forward to the GaldeRel held in field f.
 */
public final class ParamsProperty extends u0_2 {
    public ParamsProperty(GaldeRel galdeRel) {
        super(galdeRel);
    }

    @Override
    @Nullable
    public Object get() {
        return ((GaldeRel) this.f).getParams();
    }

    @Override
    public String getName() {
        return "params";
    }

    @Override
    public fp.h_2 r0() {
        return l1_2.d(GaldeRel.class);
    }

    @Override
    public void set(@Nullable Object value) {
        ((GaldeRel) this.f).setParams((ResHubParams) value);
    }

    @Override
    public String t0() {
        return "getParams()Lcom/tencent/rdelivery/galderel/api/ResHubParams;";
    }
}
