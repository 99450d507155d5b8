/*
 * Plain stand-in for the Google Maps add-on (com.google.android.maps), a map renderer that is not
 * rebuilt here: it keeps what the app gives it so the app runs, and draws no map.
 */
package com.google.android.maps;

/** What a map view draws over its map: here only the type that MapView.getOverlays() holds. */
public abstract class Overlay {
}
