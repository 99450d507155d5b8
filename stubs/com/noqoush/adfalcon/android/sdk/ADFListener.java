/*
 * Plain stand-in for the AdFalcon ad SDK, an ad service that is not rebuilt here: it fetches and
 * shows no ads, and only lets the app's ad code run.
 */
package com.noqoush.adfalcon.android.sdk;

import com.noqoush.adfalcon.android.sdk.constant.ADFErrorCode;

public interface ADFListener {
	void applicationWillEnterBackground();

	void onError(ADFView view, ADFErrorCode error, String message);

	void didDismissAdScreen(ADFView view);

	void didLoadAd(ADFView view);

	void didPresentAdScreen(ADFView view);

	void willDismissAdScreen(ADFView view);

	void willLoadAd(ADFView view);

	void willPresentAdScreen(ADFView view);
}
