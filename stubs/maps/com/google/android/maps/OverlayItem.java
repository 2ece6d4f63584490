// Plain stand-in for the Google Maps v1 add-on (com.google.android.maps), which can't be had
// here: only the members the app uses.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * A point with a snippet; the title is not kept. Without a marker of its own, the overlay's
 * default marker is drawn.
 */
public class OverlayItem {
	private final GeoPoint point;
	private final String snippet;
	private Drawable marker = null;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public Drawable getMarker() {
		return marker;
	}
}
