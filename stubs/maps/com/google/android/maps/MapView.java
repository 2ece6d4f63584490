// Plain stand-in for the Google Maps v1 add-on (com.google.android.maps), which can't be had
// here: only the members the app uses.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a centre, a zoom level and a list of overlays, and draws the overlays in order; no map
 * tiles. A tap is offered to the overlays from the top down. The scale is linear: 256 pixels span
 * 360 degrees at zoom 0, twice as many at each level up.
 */
public class MapView extends ViewGroup {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	private final Projection projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) * scale());
			out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) * scale());
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			return new GeoPoint(center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / scale()),
					center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / scale()));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public int getMaxZoomLevel() {
		return 21;
	}

	/**
	 * No zoom controls are shown.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * The live list that is drawn.
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	/**
	 * Pixels per microdegree at the current zoom.
	 */
	private double scale() {
		return 256 * Math.pow(2, zoom) / 360e6;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
