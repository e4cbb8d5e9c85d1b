/*
 * Holds one static observer and turns each billing result into a callback on it. Every entry point
 * reads the observer once under the class lock, then posts a Runnable through that observer's
 * handler to call the matching method, so BillingService's callers never run observer code
 * directly. register replaces any earlier observer, and unregister clears the field only when
 * given the current one.
 */
package com.galrilor.crazycat.billing;

import android.app.PendingIntent;
import android.content.Intent;

import com.galrilor.crazycat.billing.BillingService.RequestPurchase;
import com.galrilor.crazycat.billing.BillingService.RestoreTransactions;
import com.galrilor.crazycat.billing.Consts.PurchaseState;
import com.galrilor.crazycat.billing.Consts.ResponseCode;

/**
 * Passes BillingService's results to the registered observer, on the observer's handler. With no
 * observer registered they are dropped; purchases are in PurchaseDatabase all the same.
 */
public class ResponseHandler {
	/**
	 * Read and written only under the class lock, through register, unregister and observer.
	 */
	private static PurchaseObserver sObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Comparing by identity lets an observer that was already replaced unregister without
		// removing its successor.
		if (sObserver == observer) {
			sObserver = null;
		}
	}

	private static synchronized PurchaseObserver observer() {
		return sObserver;
	}

	static void checkBillingSupportedResponse(final boolean supported) {
		// Captured once in a final local, so the posted Runnable calls the observer registered
		// when the result arrived, even if it is unregistered before the Runnable runs.
		final PurchaseObserver observer = observer();
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onBillingSupported(supported);
				}
			});
		}
	}

	/**
	 * The buy page is started on the observer's handler because starting it needs the observer's
	 * activity.
	 */
	static void buyPageIntentResponse(final PendingIntent pendingIntent, final Intent intent) {
		final PurchaseObserver observer = observer();
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.startBuyPageActivity(pendingIntent, intent);
				}
			});
		}
	}

	static void purchaseResponse(final PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		final PurchaseObserver observer = observer();
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime,
							developerPayload);
				}
			});
		}
	}

	/**
	 * Overloaded by request type: purchase results go to onRequestPurchaseResponse, and the
	 * RestoreTransactions overload below goes to onRestoreTransactionsResponse.
	 */
	static void responseCodeReceived(final RequestPurchase request, final ResponseCode responseCode) {
		final PurchaseObserver observer = observer();
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	static void responseCodeReceived(final RestoreTransactions request, final ResponseCode responseCode) {
		final PurchaseObserver observer = observer();
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}
}
