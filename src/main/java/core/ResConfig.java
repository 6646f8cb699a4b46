package core;

/**
 * One resource version as the config server publishes it.
 */
public class ResConfig {

    public String id = "";
    public long version;
    public String url = "";
    /** Hex (lower case) MD5 of the file. */
    public String md5 = "";
    public long size;
    /** Higher values are released first by a batch. */
    public long priority;
    /** Delivery task the version was published under; 0 = none. */
    public long taskId;
    public String fileExtra = "";
}
