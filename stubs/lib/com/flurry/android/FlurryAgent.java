// Stand-in for the Flurry analytics agent: only the members this project calls; sessions are only logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static final AppCircle APP_CIRCLE = new AppCircle();

    private FlurryAgent() {
    }

    public static void enableAppCircle() {
        Log.i(TAG, "app circle enabled");
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session ended");
    }

    public static AppCircle getAppCircle() {
        return APP_CIRCLE;
    }
}
