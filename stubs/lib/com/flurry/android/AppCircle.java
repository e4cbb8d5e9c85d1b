// Stand-in for Flurry's AppCircle: opening the catalog only logs it, no network.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class AppCircle {
    public void openCatalog(Context context) {
        Log.i("AppCircle", "catalog opened");
    }
}
