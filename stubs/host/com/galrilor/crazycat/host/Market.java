// Stand-in for the market app's in-app billing service (a host for runs under Robolectric): nothing is paid until a test calls markPaid.
package com.galrilor.crazycat.host;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IMarketBillingService;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

public class Market extends IMarketBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int PURCHASED = 0;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Paid product id -> its order. */
	private final Map<String, JSONObject> paidOrders = new LinkedHashMap<String, JSONObject>();
	private long nextRequestId = 1;

	public Market(Context context) {
		this.context = context;
	}

	/** Makes bindService for the market's BIND action connect to a new Market, and returns it. */
	public static Market install(Application app) {
		Market market = new Market(app);
		Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
		intent.setPackage("com.android.vending");
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", "MarketBillingService"), market);
		return market;
	}

	/** The user pays for this product: its purchase succeeds and restores list it. */
	public synchronized void markPaid(String productId) {
		if (this.paidOrders.containsKey(productId)) {
			return;
		}
		JSONObject order = new JSONObject();
		put(order, "productId", productId);
		put(order, "orderId", "order-" + (this.paidOrders.size() + 1));
		put(order, "purchaseState", PURCHASED);
		put(order, "purchaseTime", System.currentTimeMillis());
		this.paidOrders.put(productId, order);
	}

	public synchronized Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		final String packageName = request.getString("PACKAGE_NAME");
		Bundle response = new Bundle();
		// Billing is always reported as supported, whatever the request carries.
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			response.putInt("RESPONSE_CODE", RESULT_OK);
		} else if ("REQUEST_PURCHASE".equals(method)) {
			final long requestId = this.nextRequestId++;
			final JSONObject order = this.paidOrders.get(request.getString("ITEM_ID"));
			final String payload = request.getString("DEVELOPER_PAYLOAD");
			Intent buy = new Intent("com.android.vending.billing.BUY");
			response.putInt("RESPONSE_CODE", RESULT_OK);
			response.putLong("REQUEST_ID", requestId);
			response.putParcelable("PURCHASE_INTENT",
					PendingIntent.getActivity(this.context, (int) requestId, buy, PendingIntent.FLAG_IMMUTABLE));
			// No purchase screen opens: the posted task decides at once, on the main looper's next
			// turn, canceling an unpaid product and reporting a paid one as purchased.
			this.handler.post(new Runnable() {
				public void run() {
					if (order == null) {
						sendResponseCode(packageName, requestId, RESULT_USER_CANCELED);
					} else {
						if (payload != null) {
							put(order, "developerPayload", payload);
						}
						sendPurchaseStateChanged(packageName, 0, new JSONObject[] { order });
						sendResponseCode(packageName, requestId, RESULT_OK);
					}
				}
			});
		} else if ("RESTORE_TRANSACTIONS".equals(method)) {
			final long requestId = this.nextRequestId++;
			final long nonce = request.getLong("NONCE");
			final JSONObject[] orders = this.paidOrders.values().toArray(new JSONObject[0]);
			response.putInt("RESPONSE_CODE", RESULT_OK);
			response.putLong("REQUEST_ID", requestId);
			this.handler.post(new Runnable() {
				public void run() {
					if (orders.length > 0) {
						sendPurchaseStateChanged(packageName, nonce, orders);
					}
					sendResponseCode(packageName, requestId, RESULT_OK);
				}
			});
		} else {
			// Requests the market also serves, such as GET_PURCHASE_INFORMATION and
			// CONFIRM_NOTIFICATIONS, get DEVELOPER_ERROR here.
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		}
		return response;
	}

	private void sendResponseCode(String packageName, long requestId, int responseCode) {
		Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
		intent.setPackage(packageName);
		intent.putExtra("request_id", requestId);
		intent.putExtra("response_code", responseCode);
		this.context.sendBroadcast(intent);
	}

	private void sendPurchaseStateChanged(String packageName, long nonce, JSONObject[] orders) {
		JSONObject data = new JSONObject();
		put(data, "nonce", nonce);
		JSONArray list = new JSONArray();
		for (JSONObject order : orders) {
			list.put(order);
		}
		put(data, "orders", list);
		Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
		intent.setPackage(packageName);
		// No inapp_signature extra goes with the data, unlike the market, which signs it.
		intent.putExtra("inapp_signed_data", data.toString());
		this.context.sendBroadcast(intent);
	}

	private static void put(JSONObject object, String name, Object value) {
		try {
			object.put(name, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
