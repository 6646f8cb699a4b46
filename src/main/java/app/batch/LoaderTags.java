/*
 * Holds the log tag that BatchLoader passes to Logger with each message.
 */
package app.batch;

public final class LoaderTags {

    public static final String TAG = "GaldeRelBatchLoader";

}
