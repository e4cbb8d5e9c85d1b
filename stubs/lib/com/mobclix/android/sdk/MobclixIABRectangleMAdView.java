// Stand-in for the Mobclix IAB medium rectangle ad view: a MobclixAdView as inflated from a layout.
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class MobclixIABRectangleMAdView extends MobclixAdView {
    public MobclixIABRectangleMAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
