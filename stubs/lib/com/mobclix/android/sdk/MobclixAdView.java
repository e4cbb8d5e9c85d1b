// Stand-in for the Mobclix ad view: shows itself blank; no network.
// getAd() reports to the listeners on the main looper: onFailedLoad(ERROR_NO_NETWORK) when
// ConnectivityManager.getActiveNetworkInfo() is null or not connected, otherwise onSuccessfulLoad.
// cancelAd() drops a report still pending.
package com.mobclix.android.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MobclixAdView extends View {
    public static final int ERROR_NO_NETWORK = -1;

    private final List<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            reportLoad();
        }
    };

    public MobclixAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoStart(boolean autoStart) {
        // Nothing refreshes by itself here: each ad comes from getAd().
    }

    public void setRichMediaRequiresUserInteraction(boolean requires) {
        // The blank ad has no rich media.
    }

    public void addMobclixAdViewListener(MobclixAdViewListener listener) {
        this.listeners.add(listener);
    }

    public void getAd() {
        this.handler.removeCallbacks(this.report);
        this.handler.post(this.report);
    }

    public void cancelAd() {
        this.handler.removeCallbacks(this.report);
    }

    private void reportLoad() {
        final ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        final boolean online = info != null && info.isConnected();
        for (MobclixAdViewListener listener : new ArrayList<MobclixAdViewListener>(this.listeners)) {
            if (online) {
                listener.onSuccessfulLoad(this);
            } else {
                listener.onFailedLoad(this, ERROR_NO_NETWORK);
            }
        }
    }
}
