package task;

import galderel.GaldeRel;
import galderel.ResRequest;
import org.jetbrains.annotations.NotNull;

/**
 * Makes a task through GaldeRel's TaskFactory and runs it; request(req) is the last call.
 */
public final class TaskBuilder {

    private int type = TaskTypes.load();

    @NotNull
    public TaskBuilder type(int type) {
        this.type = type;
        return this;
    }

    @NotNull
    public Task request(@NotNull ResRequest req) {
        Task task = GaldeRel.INSTANCE.getTaskFactory().create(type, req);
        task.run();
        return task;
    }
}
