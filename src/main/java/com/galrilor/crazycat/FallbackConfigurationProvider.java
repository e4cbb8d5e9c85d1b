/*
 * Provides no options: getConfigOptions returns null, and the base constructor stores that as its
 * map.
 */
package com.galrilor.crazycat;

import java.util.HashMap;

public class FallbackConfigurationProvider extends ConfigurationProvider {
    @Override
    protected HashMap<ConfigOptions, Object> getConfigOptions() {
        return null;
    }
}
