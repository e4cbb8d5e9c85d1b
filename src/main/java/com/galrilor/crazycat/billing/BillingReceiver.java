/*
 * Routes the market's broadcasts by action. Purchase state changes pass their signed JSON to
 * BillingService.purchaseStateChanged. Response codes pass a request id and a decoded code to
 * BillingService.responseCodeReceived. Any other action is ignored.
 */
package com.galrilor.crazycat.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrilor.crazycat.billing.Consts.ResponseCode;

/**
 * Receives the market's broadcasts and hands them to BillingService.
 */
public class BillingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			BillingService.purchaseStateChanged(context, intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
		} else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
			// A missing request id defaults to -1, which send never puts into sSentRequests, so
			// such a broadcast reaches no request.
			long requestId = intent.getLongExtra(Consts.INAPP_REQUEST_ID,
					Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
			// A missing code defaults to RESULT_ERROR's ordinal; ResponseCode.valueOf also maps
			// out-of-range numbers to RESULT_ERROR.
			int responseCode = intent.getIntExtra(Consts.INAPP_RESPONSE_CODE,
					ResponseCode.RESULT_ERROR.ordinal());
			BillingService.responseCodeReceived(requestId, ResponseCode.valueOf(responseCode));
		}
	}
}
