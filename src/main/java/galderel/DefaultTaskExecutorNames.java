/*
 * Declares a single string constant naming the default task executor.
 */
package galderel;

public final class DefaultTaskExecutorNames {
    public static final String DEFAULT_TASK_EXECUTOR_NAME = "GaldeRel_DefaultTaskExecutor";
}
