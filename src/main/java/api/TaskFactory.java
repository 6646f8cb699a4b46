package api;

import galderel.ResRequest;
import org.jetbrains.annotations.NotNull;
import task.Task;

/**
 * Makes the task that runs a request; see task.TaskTypes for the types.
 */
public interface TaskFactory {

    @NotNull
    Task create(int type, @NotNull ResRequest request);
}
