package task;

/**
 * The kinds of task a TaskBuilder makes.
 */
public final class TaskTypes {

    private static final int CONFIG_FETCH = 1;
    private static final int LOAD = 2;
    private static final int DELIVERY = 3;

    private TaskTypes() {
    }

    /** Fetches a resource's config. */
    public static int configFetch() {
        return CONFIG_FETCH;
    }

    /** Loads a resource. */
    public static int load() {
        return LOAD;
    }

    /** A queued run of a delivery task (task.TaskRunner.queue). */
    public static int delivery() {
        return DELIVERY;
    }
}
