/*
 * Holds the constants both sides of the market billing exchange share: the bind action and
 * package, the broadcast actions and extras, the request method names, the request and response
 * bundle keys, and the keys of the signed purchase JSON. The two enums turn the protocol's
 * integers into Java values by position, so their declaration order is the numbering on the wire.
 */
package com.galrilor.crazycat.billing;

/**
 * The market billing protocol's names and codes.
 */
public class Consts {

	/** An order's state, as the protocol numbers it (0, 1, 2). */
	public enum PurchaseState {
		/**
		 * PurchaseDatabase stores and queries these ordinals in its history state column, so
		 * reordering them would change stored meaning.
		 */
		PURCHASED, CANCELED, REFUNDED;

		/**
		 * values() is indexed directly: 0 gives PURCHASED and 2 gives REFUNDED. A number outside 0
		 * to 2 throws ArrayIndexOutOfBoundsException.
		 */
		public static PurchaseState valueOf(int index) {
			return values()[index];
		}
	}

	/** A request's result, as the protocol numbers it (0 to 6). */
	public enum ResponseCode {
		/**
		 * Each received number means the constant at that position, so 0 is RESULT_OK and 6 is
		 * RESULT_ERROR; inserting a constant would shift them.
		 */
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		/** Unknown numbers are RESULT_ERROR. */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = values();
			// For example, 7 or -1 become RESULT_ERROR, so an unknown code is never taken for
			// success.
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	// The market's billing service.
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	/**
	 * The package the bind intent is pinned to.
	 */
	public static final String MARKET_PACKAGE = "com.android.vending";

	// Broadcasts from the market.
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";

	// Request methods.
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

	// Request bundle keys.
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_REQUEST_NONCE = "NONCE";
	/**
	 * Sent with every request under the API_VERSION key.
	 */
	public static final int API_VERSION = 1;

	// Response bundle keys.
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
	/**
	 * The default wherever a request id is absent; send never files a request under it.
	 */
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;

	// Keys of the signed data's JSON.
	public static final String JSON_ORDERS = "orders";
	public static final String JSON_PRODUCT_ID = "productId";
	public static final String JSON_ORDER_ID = "orderId";
	public static final String JSON_PURCHASE_STATE = "purchaseState";
	public static final String JSON_PURCHASE_TIME = "purchaseTime";
	public static final String JSON_DEVELOPER_PAYLOAD = "developerPayload";
}
