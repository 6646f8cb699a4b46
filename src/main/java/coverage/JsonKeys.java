package coverage;

/**
 * The keys of a CoverageState record, which CoverageState writes and reads. Changing one leaves
 * stored records unreadable.
 */
public final class JsonKeys {
    public static final String PULL_TASK_ID = "pullTaskId";
    public static final String PULL_VER = "pullVer";
    public static final String PULL_TIME = "pullTime";
    public static final String DOWNLOAD_TASK_ID = "downloadTaskId";
    public static final String DOWNLOAD_VER = "downloadVer";
    public static final String DOWNLOAD_TIME = "downloadTime";
    public static final String LOAD_TASK_ID = "loadTaskId";
    public static final String LOAD_VER = "loadVer";
    public static final String LOAD_TIME = "loadTime";
}
