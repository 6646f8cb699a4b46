package galderel;

import source.Source;

/**
 * Default Source GaldeRel holds; it has no behaviour of its own.
 */
public final class DefaultSource implements Source {
}
