/*
 * A zero-argument Kotlin function object that, when invoked, builds a TaskBuilder of the load type
 * for its stored ResRequest and returns Unit.
 */
package galderel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import task.TaskBuilder;
import task.TaskTypes;

public final class LoadResourceAction extends Lambda implements Function0 {

    public final ResRequest req;

    public LoadResourceAction(ResRequest req) {
        // Zero is the arity passed to Lambda, matching Function0.
        super(0);
        this.req = req;
    }

    public final void enqueueLoad() {
        TaskBuilder builder = new TaskBuilder();
        builder.type(TaskTypes.load());
        builder.request(this.req);
    }

    @Override
    public Object invoke() {
        enqueueLoad();
        return Unit.INSTANCE;
    }
}
