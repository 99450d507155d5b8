/*
 * Plain stand-in for the Google Maps add-on (com.google.android.maps), a map renderer that is not
 * rebuilt here: it keeps what the app gives it so the app runs, and draws no map.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final ArrayList<Item> mItems = new ArrayList<Item>();

	private final Drawable mDefaultMarker;

	/** The marker is drawn for each item on a real map; this stand-in only keeps it. */
	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/** Puts the marker's bottom centre on its point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		marker.setBounds(-width / 2, -marker.getIntrinsicHeight(), width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again from size() and createItem. */
	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++)
			mItems.add(createItem(i));
	}

	public Item getItem(int position) {
		return mItems.get(position);
	}
}
