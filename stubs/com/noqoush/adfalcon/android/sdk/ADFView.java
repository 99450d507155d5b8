/*
 * Plain stand-in for the AdFalcon ad SDK, an ad service that is not rebuilt here: it fetches and
 * shows no ads, and only lets the app's ad code run. Having no ads, each load it is asked for ends
 * in a NO_AVAILABLE_AD error to its listener.
 */
package com.noqoush.adfalcon.android.sdk;

import android.content.Context;
import android.view.View;

import com.noqoush.adfalcon.android.sdk.constant.ADFAdSize;
import com.noqoush.adfalcon.android.sdk.constant.ADFErrorCode;

public class ADFView extends View {
	private String mSiteId;
	private ADFListener mListener;
	private boolean mTestMode;

	public ADFView(Context context) {
		super(context);
	}

	public void setTestMode(boolean testMode) {
		mTestMode = testMode;
	}

	/**
	 * Keeps the site id and the listener and asks for the first ad, as the app expects (it only
	 * calls refreshAd for later ones); size, targeting and the last flag go unused.
	 */
	public void initialize(String siteId, ADFAdSize adSize, Object targetingParams, ADFListener listener,
			boolean flag) {
		mSiteId = siteId;
		mListener = listener;
		refreshAd();
	}

	public void refreshAd() {
		post(new Runnable() {
			public void run() {
				if (mListener != null)
					mListener.onError(ADFView.this, ADFErrorCode.NO_AVAILABLE_AD, "No ad available");
			}
		});
	}

	public String getSiteId() {
		return mSiteId;
	}
}
