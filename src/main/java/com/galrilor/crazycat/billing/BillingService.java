/*
 * Sends billing requests to the market's bound service and routes the results to ResponseHandler.
 * Each public request method builds a BillingRequest subclass and calls runRequest. That sends at
 * once through mService when connected; otherwise it queues the request in mPendingRequests and
 * binds, and onServiceConnected drains the queue in order. send builds a bundle of common and
 * subclass keys, passes the immediate answer to responseReceived, and files requests with a valid
 * id in the static sSentRequests, so a later RESPONSE_CODE broadcast reaches the same object.
 * setContext must run before any request, because binding and send both use mContext.
 */
package com.galrilor.crazycat.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.galrilor.crazycat.billing.Consts.PurchaseState;
import com.galrilor.crazycat.billing.Consts.ResponseCode;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the market's billing service. The caller creates it, gives it a context with
 * setContext, and unbinds it when done. Each request binds to the market once; requests wait in a
 * queue until the market is connected. The market's later answers arrive as broadcasts, which
 * BillingReceiver hands to responseCodeReceived and purchaseStateChanged.
 */
public class BillingService extends Service implements ServiceConnection {
	private static final String TAG = "BillingService";

	/**
	 * Supplies a fresh nonce for each RestoreTransactions.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Requests the market has accepted, by request id, until their RESPONSE_CODE broadcast. */
	private static final HashMap<Long, BillingRequest> sSentRequests = new HashMap<Long, BillingRequest>();

	/**
	 * Requests waiting for the connection, in the order runRequest queued them; onServiceConnected
	 * sends them first to last, and unbind clears them.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	private Context mContext;
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected or unbind; runRequest
	 * uses it to choose between sending now and queueing.
	 */
	private IMarketBillingService mService;
	/**
	 * True after a successful bindService until unbind, so runRequest binds only once however many
	 * requests queue up.
	 */
	private boolean mBound;

	/**
	 * One request to the market.
	 */
	abstract class BillingRequest {
		private final String mMethod;
		/**
		 * Stays -1 until send reads the market's REQUEST_ID; only requests with another id are put
		 * into sSentRequests.
		 */
		protected long mRequestId = Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;

		BillingRequest(String method) {
			this.mMethod = method;
		}

		/**
		 * Sends now when connected; otherwise queues and binds. False when binding fails or
		 * sending fails.
		 */
		boolean runRequest() {
			// When connected the request is sent directly, and send's result (false on a
			// RemoteException) is returned.
			if (BillingService.this.mService != null) {
				return send();
			}
			// Queued before binding, so the request is already in the list when onServiceConnected
			// drains it.
			BillingService.this.mPendingRequests.add(this);
			// If already bound, the request waits for the connection and true is returned. If
			// binding fails, there is no connection to drain the queue, so the request is taken
			// off it again.
			if (!BillingService.this.mBound && !bindToMarket()) {
				BillingService.this.mPendingRequests.remove(this);
				return false;
			}
			return true;
		}

		boolean send() {
			Bundle request = new Bundle();
			// The three common keys go in first; addParams then adds the subclass's own keys to
			// the same bundle.
			request.putString(Consts.BILLING_REQUEST_METHOD, this.mMethod);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, Consts.API_VERSION);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, BillingService.this.mContext.getPackageName());
			addParams(request);
			Bundle response;
			try {
				// A synchronous call into the market. On a RemoteException there is no response,
				// so nothing is recorded and false is returned.
				response = BillingService.this.mService.sendBillingRequest(request);
			} catch (RemoteException e) {
				Log.w(TAG, this.mMethod + " failed", e);
				return false;
			}
			// A response without a code reads as RESULT_ERROR.
			ResponseCode responseCode = ResponseCode.valueOf(response.getInt(
					Consts.BILLING_RESPONSE_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal()));
			this.mRequestId = response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID,
					Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
			// The request is filed before responseReceived runs. The entry is removed when the
			// RESPONSE_CODE broadcast with that id arrives.
			if (this.mRequestId != Consts.BILLING_RESPONSE_INVALID_REQUEST_ID) {
				sSentRequests.put(this.mRequestId, this);
			}
			// true is returned whatever the code; a failure reaches the observer through
			// responseReceived instead.
			responseReceived(responseCode, response);
			return true;
		}

		/** Adds this request's own keys to the bundle. */
		void addParams(Bundle request) {
		}

		/** The market's immediate answer. */
		abstract void responseReceived(ResponseCode responseCode, Bundle response);

		/** The market's later answer, from the RESPONSE_CODE broadcast. */
		void responseCodeReceived(ResponseCode responseCode) {
		}
	}

	class CheckBillingSupported extends BillingRequest {
		CheckBillingSupported() {
			super(Consts.CHECK_BILLING_SUPPORTED);
		}

		@Override
		void responseReceived(ResponseCode responseCode, Bundle response) {
			// Only RESULT_OK counts as supported. Every other code, including an unknown number
			// mapped to RESULT_ERROR, reports false.
			ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK);
		}
	}

	/**
	 * Asks to buy one item. On RESULT_OK the market's buy page is handed to the observer to start.
	 */
	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			super(Consts.REQUEST_PURCHASE);
			this.mProductId = productId;
			this.mDeveloperPayload = developerPayload;
		}

		@Override
		void addParams(Bundle request) {
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, this.mProductId);
			// A null payload is left out of the bundle rather than stored under the key.
			if (this.mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, this.mDeveloperPayload);
			}
		}

		@Override
		void responseReceived(ResponseCode responseCode, Bundle response) {
			// Any failure code goes to onRequestPurchaseResponse at once, and no buy page is
			// started.
			if (responseCode != ResponseCode.RESULT_OK) {
				ResponseHandler.responseCodeReceived(this, responseCode);
				return;
			}
			PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			// On success the market's pending intent goes out with an empty fill-in Intent; the
			// observer starts it from its activity.
			ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
		}

		@Override
		void responseCodeReceived(ResponseCode responseCode) {
			// The broadcast's code is passed on as well. onRequestPurchaseResponse can therefore
			// hear both a failed immediate answer and the later broadcast for the same request.
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/**
	 * Asks the market for every item this user has bought; they come back as purchase state
	 * changes.
	 */
	public class RestoreTransactions extends BillingRequest {
		public RestoreTransactions() {
			super(Consts.RESTORE_TRANSACTIONS);
		}

		@Override
		void addParams(Bundle request) {
			// A new random long each time, from SecureRandom.
			request.putLong(Consts.BILLING_REQUEST_NONCE, RANDOM.nextLong());
		}

		@Override
		void responseReceived(ResponseCode responseCode, Bundle response) {
			// Success is silent here. The restored orders arrive as PURCHASE_STATE_CHANGED
			// broadcasts, and the final code arrives as a RESPONSE_CODE broadcast.
			if (responseCode != ResponseCode.RESULT_OK) {
				ResponseHandler.responseCodeReceived(this, responseCode);
			}
		}

		@Override
		void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses any binding to this service.
		return null;
	}

	/** The answer goes to the observer's onBillingSupported. */
	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	/** Unbinds from the market and drops requests not yet sent. */
	public void unbind() {
		// The guard makes unbindService run at most once per successful bind.
		if (this.mBound) {
			this.mContext.unbindService(this);
			this.mBound = false;
		}
		// Cleared even when not bound, so the next request binds again instead of using a stale
		// service.
		this.mService = null;
		// Dropped requests get no callback, although their runRequest has already returned true.
		this.mPendingRequests.clear();
	}

	private boolean bindToMarket() {
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
		// Pinning the intent to the market package means only that app's service can answer the
		// bind.
		intent.setPackage(Consts.MARKET_PACKAGE);
		// bindService's result becomes mBound; when true, the connection arrives later in
		// onServiceConnected.
		this.mBound = this.mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		return this.mBound;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		this.mService = IMarketBillingService.Stub.asInterface(service);
		// Sends in queue order. Each send's result is ignored, so a request whose call fails here
		// is lost with only a log line.
		while (!this.mPendingRequests.isEmpty()) {
			this.mPendingRequests.removeFirst().send();
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		// The binding stays; the system connects again when the market's service restarts.
		this.mService = null;
	}

	/**
	 * A RESPONSE_CODE broadcast: the answer to the sent request with that id.
	 */
	static void responseCodeReceived(long requestId, ResponseCode responseCode) {
		// remove rather than get means each request hears at most one broadcast; an unknown or
		// repeated id is ignored.
		BillingRequest request = sSentRequests.remove(requestId);
		if (request != null) {
			request.responseCodeReceived(responseCode);
		}
	}

	/**
	 * A PURCHASE_STATE_CHANGED broadcast: each order is stored and reported to the observer.
	 */
	static void purchaseStateChanged(Context context, String signedData) {
		JSONArray orders;
		try {
			// optJSONArray gives null when "orders" is missing or not an array; malformed JSON
			// throws and is logged.
			orders = new JSONObject(signedData).optJSONArray(Consts.JSON_ORDERS);
		} catch (JSONException e) {
			Log.w(TAG, "bad purchase data", e);
			return;
		}
		if (orders == null) {
			return;
		}
		// One database handle serves the whole batch and is closed in finally, even after a bad
		// order.
		PurchaseDatabase db = new PurchaseDatabase(context);
		try {
			// Orders are stored and reported one at a time. A malformed order (a missing key or a
			// wrong type) ends the loop, but the orders before it stay recorded and reported.
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				String productId = order.getString(Consts.JSON_PRODUCT_ID);
				String orderId = order.getString(Consts.JSON_ORDER_ID);
				// The state is the protocol number 0, 1 or 2; PurchaseState.valueOf indexes
				// values() without a range check.
				PurchaseState purchaseState = PurchaseState.valueOf(order.getInt(Consts.JSON_PURCHASE_STATE));
				long purchaseTime = order.getLong(Consts.JSON_PURCHASE_TIME);
				// The payload is optional; when absent, null is stored and reported.
				String developerPayload = order.has(Consts.JSON_DEVELOPER_PAYLOAD)
						? order.getString(Consts.JSON_DEVELOPER_PAYLOAD) : null;
				// The observer's quantity is the product's count of PURCHASED orders after this
				// order is recorded. For example, two PURCHASED orders followed by a REFUNDED
				// report for one of them gives 1.
				int quantity = db.updatePurchase(orderId, productId, purchaseState, purchaseTime,
						developerPayload);
				ResponseHandler.purchaseResponse(purchaseState, productId, quantity, purchaseTime,
						developerPayload);
			}
		} catch (JSONException e) {
			Log.w(TAG, "bad order", e);
		} finally {
			db.close();
		}
	}
}
