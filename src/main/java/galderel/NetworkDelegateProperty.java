package galderel;

import net.NetworkDelegate;

import org.jetbrains.annotations.Nullable;

import vo.l1_2;
import vo.u0_2;

/**
 * Property adapter for GaldeRel's network delegate; get and set forward to the GaldeRel held in field
 * f.
 */
public final class NetworkDelegateProperty extends u0_2 {
    public NetworkDelegateProperty(GaldeRel galdeRel) {
        super(galdeRel);
    }

    @Override
    @Nullable
    public Object get() {
        return ((GaldeRel) this.f).getNetworkDelegate();
    }

    @Override
    public String getName() {
        return "networkDelegate";
    }

    @Override
    public fp.h_2 r0() {
        return l1_2.d(GaldeRel.class);
    }

    @Override
    public void set(@Nullable Object value) {
        ((GaldeRel) this.f).setNetworkDelegate((NetworkDelegate) value);
    }

    @Override
    public String t0() {
        return "getNetworkDelegate()Lcom/tencent/raft/standard/net/IRNetwork;";
    }
}
