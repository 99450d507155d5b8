/*
 * Plain stand-in for the AdFalcon ad SDK, an ad service that is not rebuilt here: it fetches and
 * shows no ads, and only lets the app's ad code run.
 */
package com.noqoush.adfalcon.android.sdk.constant;

public enum ADFAdSize {
	AD_UNIT_320x48
}
