// Stand-in for the Mobclix SDK entry point: lifecycle calls are only logged.
package com.mobclix.android.sdk;

import android.app.Activity;
import android.util.Log;

public final class Mobclix {
    private Mobclix() {
    }

    public static void onCreate(Activity activity) {
        Log.i("Mobclix", "onCreate " + activity.getClass().getSimpleName());
    }

    public static void onStop(Activity activity) {
        Log.i("Mobclix", "onStop " + activity.getClass().getSimpleName());
    }
}
