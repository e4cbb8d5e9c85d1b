/*
 * Builds the configuration provider by loading DefaultConfigurationProvider by reflection. If that
 * class is absent or its construction throws, the fallback provider is used instead.
 */
package com.galrilor.crazycat;

public class ConfigurationFactory {
    
    public static ConfigurationProvider getConfigurationProvider() {
        ConfigurationProvider provider;
        try {
            Class<?> defaultConfigClass = Class.forName("com.galrilor.crazycat.DefaultConfigurationProvider");
            provider = (ConfigurationProvider) defaultConfigClass.newInstance();
        } catch (Throwable t) {
            provider = new FallbackConfigurationProvider();
        }
        
        return provider;
    }
}
