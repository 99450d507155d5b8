/*
 * Plain stand-in for the Google Maps add-on (com.google.android.maps), a map renderer that is not
 * rebuilt here: it keeps what the app gives it so the app runs, and draws no map.
 */
package com.google.android.maps;

public class MapController {
	GeoPoint mCenter;
	int mZoom = 1;

	public void setCenter(GeoPoint point) {
		mCenter = point;
	}

	public int setZoom(int zoomLevel) {
		mZoom = Math.max(1, Math.min(zoomLevel, MapView.MAX_ZOOM));
		return mZoom;
	}
}
