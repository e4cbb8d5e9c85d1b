/*
 * Supplies the built-in option values and, as its default configuration, posts a connection
 * request for the imported badge client to the given handler. The base constructor calls
 * getConfigOptions, so building the map and writing dummy both happen during construction. dummy
 * has no initializer, so the 1 written then is kept.
 */
package com.galrilor.crazycat;

import android.content.Context;
import android.os.Handler;

import com.everbadge.connect.Everbadge;

import java.util.HashMap;

public class DefaultConfigurationProvider extends ConfigurationProvider {

    @Override
    protected HashMap<ConfigOptions, Object> getConfigOptions() {
        HashMap<ConfigOptions, Object> out = new HashMap<ConfigurationProvider.ConfigOptions, Object>();
        
        // Stored as a Boolean so that getBoolean's cast works; the other values are Strings read
        // through getString.
        out.put(ConfigOptions.ANDROID_MARKET_BILLING, Boolean.TRUE);
        out.put(ConfigOptions.CONTROLLER_DOWNLOAD_URL, "https://market.android.com/details?id=com.galrilor.crazycat.controller&bta=");
        out.put(ConfigOptions.RATINGS_URL, "https://market.android.com/details?id=com.galrilor.crazycat.androidmarket");
        out.put(ConfigOptions.FLURRY_ID, "YOUR_FLURRY_API_KEY");
        
        out.put(ConfigOptions.SHOPPING_STR, "Cool Apps!");
        out.put(ConfigOptions.SHOPPING_ACTION, "flurry");
        out.put(ConfigOptions.SHOPPING_URL, "http://astore.amazon.com/YOUR_ASSOCIATE_TAG");
        
        this.dummy = 1;
        
        return out;
    }
    
    @Override
    public void doDefaultConfig(final Context ctx, Handler handler) {
        super.doDefaultConfig(ctx, handler);
        // Posted instead of run at once, so the request runs on the handler's thread and receives
        // the application context rather than ctx itself.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Everbadge eb = new Everbadge();                
                eb.requestConnection(ctx.getApplicationContext());
            }
        });
    }
    
    public int dummy;
}
