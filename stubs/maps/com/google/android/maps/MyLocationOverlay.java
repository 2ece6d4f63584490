// Plain stand-in for the Google Maps v1 add-on (com.google.android.maps), which can't be had
// here: only the members the app uses.
package com.google.android.maps;

import android.content.Context;

/**
 * Draws nothing: the app never calls enableMyLocation().
 */
public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}
}
