// Stand-in for the AndEngine Debug logger: only the members this project calls, written to android.util.Log.
package org.anddev.andengine.util;

import android.util.Log;

/**
 * Passes every message and throwable straight to android.util.Log under the fixed tag, unlike
 * AndEngine's Debug, which also drops calls below its settable debug level.
 */
public final class Debug {
    private static final String TAG = "AndEngine";

    private Debug() {
    }

    public static void d(final String pMessage) {
        Log.d(TAG, pMessage);
    }

    public static void d(final String pMessage, final Throwable pThrowable) {
        Log.d(TAG, pMessage, pThrowable);
    }

    public static void i(final String pMessage) {
        Log.i(TAG, pMessage);
    }

    public static void i(final String pMessage, final Throwable pThrowable) {
        Log.i(TAG, pMessage, pThrowable);
    }

    public static void w(final String pMessage) {
        Log.w(TAG, pMessage);
    }

    public static void w(final String pMessage, final Throwable pThrowable) {
        Log.w(TAG, pMessage, pThrowable);
    }

    public static void w(final Throwable pThrowable) {
        Log.w(TAG, pThrowable);
    }

    public static void e(final String pMessage) {
        Log.e(TAG, pMessage);
    }

    public static void e(final String pMessage, final Throwable pThrowable) {
        Log.e(TAG, pMessage, pThrowable);
    }

    public static void e(final Throwable pThrowable) {
        Log.e(TAG, String.valueOf(pThrowable), pThrowable);
    }
}
