package defaults;

import api.NetworkConfig;

/**
 * Default NetworkConfig GaldeRel holds; it has no behaviour of its own.
 */
public final class DefaultNetworkConfig implements NetworkConfig {
}
