// Plain stand-in for the Google Maps v1 add-on (com.google.android.maps), which can't be had
// here: only the members the app uses.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over a MapView. The base draws nothing and takes no taps.
 */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Called by the MapView for a tap at p; returns true when the tap is handled.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
