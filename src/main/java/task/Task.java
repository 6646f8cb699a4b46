/*
 * Carries one request and its task type. run() hands the work to a new thread from ThreadUtil, and
 * execute then picks the step by type and reports the outcome back on the request.
 */
package task;

import common.ResEntity;
import galderel.ResRequest;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import util.ThreadUtil;

/**
 * Runs one request: run() starts an IO thread that fetches the config (TaskTypes.configFetch) or loads
 * the resource (TaskTypes.load), then finishes the request.
 */
public class Task {

    private final int type;
    @Nullable
    private final ResRequest request;

    public Task(int type, @Nullable ResRequest request) {
        this.type = type;
        this.request = request;
    }

    public final int getType() {
        return type;
    }

    @Nullable
    public final ResRequest getRequest() {
        return request;
    }

    public void run() {
        final ResRequest req = request;
        // A task without a request does nothing here; the queued delivery runs in task.TaskRunner
        // override run instead.
        if (req == null) {
            return;
        }
        // Mask 2 leaves the priority at the thread default; the name is GaldeRel_IO_ followed by
        // the request id.
        ThreadUtil.runInThread$default(ThreadUtil.INSTANCE, "GaldeRel_IO_" + req.getReqId(), null, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                execute(req);
                return Unit.INSTANCE;
            }
        }, 2, null);
    }

    private void execute(@NotNull ResRequest req) {
        // Every type but configFetch loads, and a null entity is reported as failure.
        ResEntity res = type == TaskTypes.configFetch() ? req.fetchConfig() : req.load(false);
        ResRequest.finish$default(req, res != null, req.getErrorInfo(), 0L, 4, null);
    }
}
