package galderel;

/**
 * How GaldeRel treats resources; held only.
 */
public enum ResMode {
    OVERRIDE
}
