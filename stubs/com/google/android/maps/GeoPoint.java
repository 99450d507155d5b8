/*
 * Plain stand-in for the Google Maps add-on (com.google.android.maps), a map renderer that is not
 * rebuilt here: it keeps what the app gives it so the app runs, and draws no map.
 */
package com.google.android.maps;

/**
 * There is no equals or hashCode here; Maps' GeoPoint compares coordinates.
 */
public class GeoPoint {
	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
