/*
 * Plain stand-in for the AdFalcon ad SDK, an ad service that is not rebuilt here: it fetches and
 * shows no ads, and only lets the app's ad code run.
 */
package com.noqoush.adfalcon.android.sdk;

import android.content.Context;
import android.view.View;

import com.noqoush.adfalcon.android.sdk.constant.ADFAdSize;

public class ADFView extends View {
	private String mSiteId;

	public ADFView(Context context) {
		super(context);
	}

	public void setTestMode(boolean testMode) {
	}

	/** Keeps the site id; this stand-in loads no ad, so size, targeting and listener go unused. */
	public void initialize(String siteId, ADFAdSize adSize, Object targetingParams, ADFListener listener,
			boolean loadAd) {
		mSiteId = siteId;
	}

	public void refreshAd() {
	}

	public String getSiteId() {
		return mSiteId;
	}
}
