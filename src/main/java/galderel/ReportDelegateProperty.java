package galderel;

import org.jetbrains.annotations.Nullable;

import report.ReportDelegate;

import vo.l1_2;
import vo.u0_2;

/**
 * Property adapter for GaldeRel's report delegate; get and set forward to the GaldeRel held in field
 * f.
 */
public final class ReportDelegateProperty extends u0_2 {
    public ReportDelegateProperty(GaldeRel galdeRel) {
        super(galdeRel);
    }

    @Override
    @Nullable
    public Object get() {
        return ((GaldeRel) this.f).getReportDelegate();
    }

    @Override
    public String getName() {
        return "reportDelegate";
    }

    @Override
    public fp.h_2 r0() {
        return l1_2.d(GaldeRel.class);
    }

    @Override
    public void set(@Nullable Object value) {
        ((GaldeRel) this.f).setReportDelegate((ReportDelegate) value);
    }

    @Override
    public String t0() {
        return "getReportDelegate()Lcom/tencent/raft/standard/report/IRReport;";
    }
}
