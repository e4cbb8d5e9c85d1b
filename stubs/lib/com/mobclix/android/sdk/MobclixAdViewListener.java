// Stand-in for the Mobclix banner/rectangle ad listener: the methods this project implements.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
    void onSuccessfulLoad(MobclixAdView ad);

    void onFailedLoad(MobclixAdView ad, int errorCode);

    void onAdClick(MobclixAdView ad);

    void onCustomAdTouchThrough(MobclixAdView ad, String string);

    boolean onOpenAllocationLoad(MobclixAdView ad, int openAllocation);

    String keywords();

    String query();
}
