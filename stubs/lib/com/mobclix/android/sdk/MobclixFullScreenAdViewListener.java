// Stand-in for the Mobclix full-screen ad listener: the methods this project implements.
package com.mobclix.android.sdk;

public interface MobclixFullScreenAdViewListener {
    String keywords();

    String query();

    void onDismissAd(MobclixFullScreenAdView ad);

    void onFailedLoad(MobclixFullScreenAdView ad, int errorCode);

    void onFinishLoad(MobclixFullScreenAdView ad);

    void onPresentAd(MobclixFullScreenAdView ad);
}
