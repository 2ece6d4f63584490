// Plain stand-in for the Google Maps v1 add-on (com.google.android.maps), which can't be had
// here: only the members the app uses.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between microdegrees and pixels of a MapView for its current centre and zoom.
 */
public interface Projection {
	/**
	 * Fills out (a new Point when out is null) with the pixel of in, and returns it.
	 */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
