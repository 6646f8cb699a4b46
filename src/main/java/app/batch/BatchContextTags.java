/*
 * Holds the log tag that BatchContext passes to Logger with each message.
 */
package app.batch;

public final class BatchContextTags {

    public static final String TAG = "BatchContext";

}
