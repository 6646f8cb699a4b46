package galderel;

import net.DownloadDelegate;

import org.jetbrains.annotations.Nullable;

import vo.l1_2;
import vo.u0_2;

/**
 * Property adapter for GaldeRel's download delegate; get and set forward to the GaldeRel held in field
 * f.
 */
public final class DownloadDelegateProperty extends u0_2 {
    public DownloadDelegateProperty(GaldeRel galdeRel) {
        super(galdeRel);
    }

    @Override
    @Nullable
    public Object get() {
        return ((GaldeRel) this.f).getDownloadDelegate();
    }

    @Override
    public String getName() {
        return "downloadDelegate";
    }

    @Override
    public fp.h_2 r0() {
        return l1_2.d(GaldeRel.class);
    }

    @Override
    public void set(@Nullable Object value) {
        ((GaldeRel) this.f).setDownloadDelegate((DownloadDelegate) value);
    }

    @Override
    public String t0() {
        return "getDownloadDelegate()Lcom/tencent/raft/standard/net/IRDownload;";
    }
}
