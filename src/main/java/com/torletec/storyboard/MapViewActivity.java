/*
 * Shows one Address as a pin on a street map. The launching intent carries the Address as a
 * serialized extra. onCreate converts its coordinates to the integer form GeoPoint takes, then
 * centres and zooms the map on that point. It then attaches an overlay with a single item, titled
 * with the address description.
 */
package com.torletec.storyboard;

import Rass.Book054.R;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.torletec.storyboard.entites.Address;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class MapViewActivity extends MapActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);
		MapView mapView = (MapView)findViewById(R.id.mapview); 
		mapView.setBuiltInZoomControls(true);
		// The intent must carry a serialized Address under this key, because the next line reads
		// from it without a check.
		Address address = (Address) getIntent().getSerializableExtra("Address");
		// Degrees are scaled to microdegrees and truncated toward zero by the int cast; for
		// example, latitude 25.5 becomes 25500000.
		GeoPoint p = new GeoPoint((int)(address.getLatitude()*1e6), (int)(address.getLongitude()*1e6));
		MapController mc = mapView.getController();
		mc.setCenter(p);
		// Zooms four levels out from the map's maximum; a maximum of 21 gives zoom level 17.
		mc.setZoom(mapView.getMaxZoomLevel() - 4);
		mapView.setSatellite(false);
		List<Overlay> mapOverlays = mapView.getOverlays();
		Drawable drawable = getResources().getDrawable(R.drawable.mappin);
		MyItemizedOverlay itemizedOverlay = new MyItemizedOverlay(drawable);
		OverlayItem overlayitem = new OverlayItem(p, address.getDescription(), "");
		itemizedOverlay.addOverlay(overlayitem);
		mapOverlays.add(itemizedOverlay);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	private  class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
		
		public MyItemizedOverlay(Drawable defaultMarker) {
			// boundCenterBottom anchors the marker's bottom centre on the point, so the pin's tip
			// marks the location.
			super(boundCenterBottom(defaultMarker));
		}
		
		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			// populate must follow every change to the list so the base class re-reads size() and
			// createItem(); otherwise the new item is not drawn.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}
	}
}
