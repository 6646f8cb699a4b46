/*
 * Wraps GaldeRel's reportDelegate in a Kotlin mutable property reference bound to one GaldeRel
 * instance, which is kept as the receiver and cast back to GaldeRel on each get or set. Name,
 * owner and signature describe the property for reflection.
 */
package galderel;

import org.jetbrains.annotations.Nullable;

import report.ReportDelegate;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference0;

/**
 * Property adapter for GaldeRel's report delegate; get and set forward to the GaldeRel receiver.
 */
public final class ReportDelegateProperty extends MutablePropertyReference0 {
    public ReportDelegateProperty(GaldeRel galdeRel) {
        super(galdeRel);
    }

    @Override
    @Nullable
    public Object get() {
        // Each read goes through getReportDelegate; no value is held in this reference.
        return ((GaldeRel) this.receiver).getReportDelegate();
    }

    @Override
    public String getName() {
        return "reportDelegate";
    }

    @Override
    public kotlin.reflect.KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(GaldeRel.class);
    }

    @Override
    public void set(@Nullable Object value) {
        ((GaldeRel) this.receiver).setReportDelegate((ReportDelegate) value);
    }

    @Override
    public String getSignature() {
        return "getReportDelegate()Lcom/tencent/raft/standard/report/IRReport;";
    }
}
