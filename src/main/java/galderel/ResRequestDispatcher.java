/*
 * Checks resource requests and passes valid ones to TaskRunner. A blank resource id finishes the
 * request with error 1009 and reports that to the listener. Otherwise the listener is stored on
 * the request and, if RequestGate allows it, a FetchConfigAction or LoadResourceAction is queued
 * under the request id.
 */
package galderel;

import api.LoadListener;
import errors.ErrorInfo;
import errors.ErrorResults;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import util.TaskRunner;

public final class ResRequestDispatcher {
    public static final ResRequestDispatcher INSTANCE = new ResRequestDispatcher();

    /**
     * Returns true when the request was rejected, telling the caller to stop; a null listener is
     * skipped, but the request is still finished as failed.
     */
    public final boolean rejectInvalidId(ResRequest req, LoadListener callback) {
        // isBlank treats an empty id, or one made only of whitespace, as invalid.
        if (StringsKt.isBlank(req.getResId())) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setCode(1009);
            errorInfo.setMessage("ResID: " + req.getResId());
            ResRequest.finish$default(req, false, errorInfo, 0L, 4, null);
            if (callback != null) {
                callback.onFinished(false, null, ErrorResults.toResult(errorInfo));
            }
            return true;
        }
        return false;
    }

    public final void fetchConfig(@NotNull ResRequest req, @Nullable LoadListener callback) {
        Intrinsics.checkNotNullParameter(req, "req");
        if (rejectInvalidId(req, callback)) {
            return;
        }
        // Stored before the gate check, so the request keeps the listener even when RequestGate
        // refuses it and nothing is queued.
        req.setCallback(callback);
        if (RequestGate.INSTANCE.allow(req)) {
            TaskRunner.INSTANCE.enqueue("ResConfigFetch", req.getReqId(), new FetchConfigAction(req));
        }
    }

    /**
     * Same flow as fetchConfig, but queued under the "ResLoad" name with a LoadResourceAction.
     */
    public final void loadResource(@NotNull ResRequest req, @Nullable LoadListener callback) {
        Intrinsics.checkNotNullParameter(req, "req");
        if (rejectInvalidId(req, callback)) {
            return;
        }
        req.setCallback(callback);
        if (RequestGate.INSTANCE.allow(req)) {
            TaskRunner.INSTANCE.enqueue("ResLoad", req.getReqId(), new LoadResourceAction(req));
        }
    }
}
