/*
 * Shows a rectangle ad, with a progress view until it loads and a close button that cancels the ad
 * and finishes. The listener shows the ad after a successful load. After a failed load it sets
 * RESULT_OK and finishes, which is the same result a click sets. The ad is requested at the end of
 * onCreate, after the listener is attached.
 */
package com.galrilor.crazycat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixIABRectangleMAdView;

public class MobclixAdActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobclixad);

		
		final MobclixIABRectangleMAdView adView = (MobclixIABRectangleMAdView)findViewById(R.id.mobclixAdView);
		final View progress=findViewById(R.id.adProgressView);
		final ImageView closeButton = (ImageView)findViewById(R.id.adDismissButton);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing sets no result, so the caller receives RESULT_CANCELED unless an ad
				// click has already set RESULT_OK.
				adView.cancelAd();
				finish();
			}
		});
		
		adView.setAutoStart(true);
		adView.setRichMediaRequiresUserInteraction(false);
	
		adView.addMobclixAdViewListener(new MobclixAdViewListener() {
		
			@Override
			public void onSuccessfulLoad(MobclixAdView ad) {
				// Swaps the progress view for the ad only once content has actually arrived.
				ad.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
			}
			
			@Override
			public boolean onOpenAllocationLoad(MobclixAdView ad, int openAllocation) {
				return false;
			}
				
			@Override
			public String query() {
				return null;
			}
				
			@Override
			public void onFailedLoad(MobclixAdView ad, int errorCode) {
				setResult(RESULT_OK);
				finish();
			}
				
			@Override
			public void onCustomAdTouchThrough(MobclixAdView ad, String string) {
				// No-op
			}
				
			@Override
			public void onAdClick(MobclixAdView ad) {
				// Make sure the result code is OK
				setResult(RESULT_OK);
			}
				
			@Override
			public String keywords() {
				// Keywords sent with each ad request for targeting.
				return "game,pet";
			}
		});
			
		// The request is made after the listener is attached, so no load callback can be missed.
		adView.getAd();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
