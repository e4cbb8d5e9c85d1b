package com.galrilor.crazycat;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

public abstract class ConfigurationProvider {

    HashMap<ConfigOptions, Object> configOptions;
    
    public ConfigurationProvider() {
        // Calls the subclass method from this constructor, before the subclass field initializers
        // run, so the map must not rely on subclass fields.
        this.configOptions = getConfigOptions();
    }
    
    /**
     * Tells you if an option is true or false.
     */
    public boolean getBoolean(ConfigOptions configName) {
        // Unboxing throws NullPointerException when the key is absent or the map is null, and
        // ClassCastException for a non-Boolean value.
        return (Boolean) this.configOptions.get(configName);
    }
    
    /**
     * Gets the string for key <code>configName</code>
     */
    public String getString(ConfigOptions configName) {
        // Returns null for an absent key, but throws when the map itself is null.
        return (String) this.configOptions.get(configName);
    }
    
    /**
     * By default does nothing. Sub classes can override this to apply
     * default configuration.
     * 
     * @param ctx  Context of the current package
     * @param handler  Handler to use to post stuff back to the UI thread.
     */
    public void doDefaultConfig(final Context ctx, Handler handler) {
        // By default do nothing
    }
    
    protected abstract HashMap<ConfigOptions, Object> getConfigOptions();

    public enum ConfigOptions {
        ANDROID_MARKET_BILLING,
        CONTROLLER_DOWNLOAD_URL,
        RATINGS_URL,
        FLURRY_ID,
        SHOPPING_STR,
        SHOPPING_URL,
        SHOPPING_ACTION
    }
}
