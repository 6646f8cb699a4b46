/*
 * Builds a new Task from the type and request on each call and adds nothing of its own.
 */
package galderel;

import api.TaskFactory;
import org.jetbrains.annotations.NotNull;
import task.Task;

/**
 * Makes plain tasks.
 */
public final class DefaultTaskFactory implements TaskFactory {

    @Override
    @NotNull
    public Task create(int type, @NotNull ResRequest request) {
        return new Task(type, request);
    }
}
