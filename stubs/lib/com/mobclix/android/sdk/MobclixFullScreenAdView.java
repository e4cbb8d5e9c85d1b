// Stand-in for the Mobclix full-screen ad view: holds its listeners; nothing here requests an ad.
package com.mobclix.android.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MobclixFullScreenAdView {
    private final List<MobclixFullScreenAdViewListener> listeners = new ArrayList<MobclixFullScreenAdViewListener>();

    public MobclixFullScreenAdView(Activity activity) {
        // The ad would cover this activity; no ad is requested here.
    }

    public void addMobclixAdViewListener(MobclixFullScreenAdViewListener listener) {
        this.listeners.add(listener);
    }
}
