package galderel;

/**
 * Holds the tag string "GaldeRel" as a constant.
 */
public final class GaldeRelTags {
    public static final String TAG = "GaldeRel";
}
