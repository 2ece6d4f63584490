// Plain stand-in for the Google Maps v1 add-on (com.google.android.maps), which can't be had
// here: only the members the app uses.
package com.google.android.maps;

/**
 * Moves its MapView: the centre and the zoom level.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	/**
	 * Returns the new zoom level. The level is kept as given.
	 */
	public int setZoom(int zoomLevel) {
		mapView.zoom = zoomLevel;
		mapView.invalidate();
		return zoomLevel;
	}
}
