/*
 * Base class an app screen extends to receive billing results. ResponseHandler wraps each result
 * in a Runnable and hands it to post, which queues it on mHandler, so the abstract callbacks and
 * startBuyPageActivity run on that handler's thread. The activity is kept only to launch the
 * market's buy page.
 */
package com.galrilor.crazycat.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import com.galrilor.crazycat.billing.BillingService.RequestPurchase;
import com.galrilor.crazycat.billing.BillingService.RestoreTransactions;
import com.galrilor.crazycat.billing.Consts.PurchaseState;
import com.galrilor.crazycat.billing.Consts.ResponseCode;

/**
 * Hears billing results. Register it with ResponseHandler; every callback runs on the given
 * handler.
 */
public abstract class PurchaseObserver {
	private static final String TAG = "PurchaseObserver";

	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		this.mActivity = activity;
		this.mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

	/** Starts the market's buy page from the activity. */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			// Starts the pending intent's sender from the activity with the given fill-in intent
			// and zero flag masks, values and extra flags. A failure to start is only logged, so
			// the observer is not told.
			this.mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e(TAG, "cannot start the buy page", e);
		}
	}

	void post(Runnable runnable) {
		// Handler.post returns false when the looper has quit, and that result is discarded here,
		// so the callback is then silently lost.
		this.mHandler.post(runnable);
	}
}
