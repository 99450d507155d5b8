/*
 * Plain stand-in for the Google Maps add-on (com.google.android.maps), a map renderer that is not
 * rebuilt here: it keeps what the app gives it so the app runs, and draws no map.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	static final int MAX_ZOOM = 21;

	private final MapController mController = new MapController();
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private boolean mBuiltInZoomControls;
	private boolean mSatellite;

	public MapView(Context context, AttributeSet attrs) {
		// Any context works here; Maps' MapView throws when created outside a MapActivity.
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
		mBuiltInZoomControls = on;
	}

	public MapController getController() {
		return mController;
	}

	public int getMaxZoomLevel() {
		// The value is fixed here; Maps' value depends on the area at the map's centre.
		return MAX_ZOOM;
	}

	public int getZoomLevel() {
		return mController.mZoom;
	}

	public GeoPoint getMapCenter() {
		return mController.mCenter;
	}

	public void setSatellite(boolean on) {
		mSatellite = on;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}
}
