/*
 * Shows a map of route places held in two static lists, one of ordinary places and one of walking
 * points, and offers the app's other screens from the options menu. onCreate picks a centre from
 * the walking points, else from the places, else from intent extras, then adds an itemized overlay
 * and a location overlay. The overlay's constructor turns both lists into markers and calls
 * populate. Its draw joins consecutive places with red lines before drawing the markers. The four
 * coordinate string fields are shared: onCreate uses them for the centre, and the overlay then
 * reuses them as scratch values.
 */
package www.bus.co.il;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

import www.bus.co.il.common.Constants;
import www.bus.co.il.datastructure.MapLinePlace;

public class MapPosition extends MapActivity {
	/**
	 * Static, so the list is shared by every instance and is only read here; a walking point flag
	 * of "NO" marks a place that gets no marker and no joining line.
	 */
	static ArrayList<MapLinePlace> mapValues = new ArrayList<MapLinePlace>();

	/**
	 * Every walking point gets a marker and its coordinates are parsed without an empty check, so
	 * each needs numeric coordinates; flag "YES" picks the walk icon, any other value the
	 * walk-stop icon.
	 */
	static ArrayList<MapLinePlace> mapWalkingPoints = new ArrayList<MapLinePlace>();
	private MapView mMapView = null;
	public MapController mapController = null;
	private MyLocationOverlay overlay = null;
	/**
	 * Index into mapValues used by the overlay constructor; it starts at 0 and rises once per loop
	 * pass, so it tracks that loop's counter.
	 */
	int markercount = 0;
	/**
	 * Hold degrees as text; after onCreate centres the map, the overlay overwrites them with each
	 * entry it handles.
	 */
	private String mLatitude1 = "", mLongitude1 = "", mLatitude2 = "",
			mLongitude2 = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapview);
		Intent receiveIntent = getIntent();

		// Centres on the second place when the first is flagged "NO", since that first place has
		// no marker; with a single place the first is used whatever its flag.
		int zoomplace = 0;
		if (mapValues.size() > 1
				&& mapValues.get(0).getWalkingPoint().equalsIgnoreCase("NO"))
			zoomplace = 1;

		// Walking points take precedence over places for the centre; the second coordinate is set
		// equal to the first, so the midpoint below is that point itself.
		if (mapWalkingPoints.size() > 0) {
			mLatitude1 = mapWalkingPoints.get(0).getLat1();
			mLongitude1 = mapWalkingPoints.get(0).getLon1();
			mLatitude2 = mapWalkingPoints.get(0).getLat1();
			mLongitude2 = mapWalkingPoints.get(0).getLon1();
		} else {
			if (mapValues.size() > 0) {
				mLatitude1 = mapValues.get(zoomplace).getLat1();
				mLongitude1 = mapValues.get(zoomplace).getLon1();
				mLatitude2 = mapValues.get(zoomplace).getLat1();
				mLongitude2 = mapValues.get(zoomplace).getLon1();
			} else {
				// Only in this branch can the two points differ: latitudes "32.0" and "32.2"
				// centre at 32.1. A missing extra yields null, which parseDouble rejects with an
				// exception.
				mLatitude1 = receiveIntent.getStringExtra("Latitude1");
				mLongitude1 = receiveIntent.getStringExtra("Longitude1");
				mLatitude2 = receiveIntent.getStringExtra("Latitude2");
				mLongitude2 = receiveIntent.getStringExtra("Longitude2");
			}
		}
		mMapView = (MapView) findViewById(R.id.map);
		mMapView.getController().setCenter(
				getPoint((Double.parseDouble(mLatitude1) + Double
						.parseDouble(mLatitude2)) / 2.0, (Double
						.parseDouble(mLongitude1) + Double
						.parseDouble(mLongitude2)) / 2.0));

		int maxZoom = mMapView.getMaxZoomLevel();
		// Opens five levels out from the closest zoom, so a map whose maximum is 21 starts at 16.
		int initZoom = maxZoom - 5;

		mMapView.getController().setZoom(initZoom);
		mMapView.setBuiltInZoomControls(true);
		Drawable marker = getResources().getDrawable(R.drawable.icon43);
		// A drawable draws nothing until its bounds are set, so it gets its natural size before
		// the overlay anchors it.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker
				.getIntrinsicHeight());
		mMapView.getOverlays().add(new SitesOverlay(marker));

		// Added after the sites overlay, so it is drawn above the markers.
		overlay = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(overlay);
	}

	/**
	 * MapActivity requires this; false reports that no driving route is shown.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Converts degrees to the integer microdegrees GeoPoint takes, truncating toward zero: 32.5
	 * becomes 32500000.
	 */
	private GeoPoint getPoint(double lat, double lon) {
		return (new GeoPoint((int) (lat * 1000000.0), (int) (lon * 1000000.0)));
	}

	/**
	 * Holds one item per unflagged place and per walking point, all built in the constructor;
	 * tapping an item shows its snippet.
	 */
	private class SitesOverlay extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> items = new ArrayList<OverlayItem>();

		public SitesOverlay(Drawable marker) {
			super(marker);

			// anchor the markers at their bottom center
			boundCenterBottom(marker);
			Drawable walkMarker = getResources()
					.getDrawable(R.drawable.walk);
			// Both walking icons take the bus marker's size rather than their own, so those
			// markers match it.
			walkMarker.setBounds(0, 0, marker.getIntrinsicWidth(), marker
					.getIntrinsicHeight());
			boundCenterBottom(walkMarker);
			Drawable dest = getResources().getDrawable(R.drawable.bluedot);
			dest.setBounds(0, 0, dest.getIntrinsicWidth(), dest
					.getIntrinsicHeight());
			boundCenterBottom(dest);
			Drawable walkstop = getResources().getDrawable(R.drawable.walkstop);
			walkstop.setBounds(0, 0, marker.getIntrinsicWidth(), marker
					.getIntrinsicHeight());
			boundCenterBottom(walkstop);

			// Each place not flagged "NO" with all four coordinates non-empty is marked at the
			// midpoint of its two positions, with its place name as the snippet.
			for (int i = 0; i < mapValues.size(); i++) {
				Log.v("Get " + markercount, "" + markercount);
				mLatitude1 = mapValues.get(markercount).getLat1();
				mLatitude2 = mapValues.get(markercount).getLat2();
				mLongitude1 = mapValues.get(markercount).getLon1();
				mLongitude2 = mapValues.get(markercount).getLon2();
				String name = mapValues.get(markercount).getPlaceName();

				if (!mapValues.get(markercount).getWalkingPoint()
						.equalsIgnoreCase("NO"))
					if (!mLatitude1.equals("") && !mLatitude2.equals("")
							&& !mLongitude1.equals("")
							&& !mLongitude2.equals("")) {
						OverlayItem OI = new OverlayItem(getPoint(
								(Double.parseDouble(mLatitude1) + Double
										.parseDouble(mLatitude2)) / 2.0,
								(Double.parseDouble(mLongitude1) + Double
										.parseDouble(mLongitude2)) / 2.0), "UN",
								name);
						OI.setMarker(marker);
						items.add(OI);
					}
				markercount++;
				Log.v("Added " + markercount, "Lat1=" + mLatitude1 + " Lat2="
						+ mLatitude2 + " Lon1=" + mLongitude1 + " Lon2="
						+ mLongitude2);
			}

			Log.v("origindestion  kkkkk", mapWalkingPoints.size() + "");

			// Walking points are appended after the places, so their items come last in the
			// overlay's index order.
			for (int j = 0; j < mapWalkingPoints.size(); j++) {
				mLatitude1 = mapWalkingPoints.get(j).getLat1();
				mLatitude2 = mapWalkingPoints.get(j).getLat2();
				mLongitude1 = mapWalkingPoints.get(j).getLon1();
				mLongitude2 = mapWalkingPoints.get(j).getLon2();
				String name = mapWalkingPoints.get(j).getPlaceName();
				Log.v("origindestion pl j", "111");
				OverlayItem OI = new OverlayItem(getPoint((Double
						.parseDouble(mLatitude1) + Double
						.parseDouble(mLatitude2)) / 2.0, (Double
						.parseDouble(mLongitude1) + Double
						.parseDouble(mLongitude2)) / 2.0), "UN", name);
				if (mapWalkingPoints.get(j).getWalkingPoint().equalsIgnoreCase(
						"YES")) {
					OI.setMarker(walkMarker);
				} else {
					OI.setMarker(walkstop);
				}
				items.add(OI);
			}
			// Must follow the loops, since populate reads size and createItem to build the
			// overlay's own item list.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			// Indices follow the order items were added in the constructor.
			return (items.get(i));
		}

		@Override
		protected boolean onTap(int i) {
			// Returning true marks the tap as handled.
			Toast.makeText(MapPosition.this, items.get(i).getSnippet(),
					Toast.LENGTH_SHORT).show();
			return (true);
		}

		@Override
		public int size() {
			return (items.size());
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {

			// Walks consecutive pairs of places: three places give pairs (0,1) and (1,2), so the
			// last index only ever ends a pair.
			for (int i = 0; i < mapValues.size(); i++) {
				if (i < mapValues.size() - 1) {
					// An entry with an empty coordinate gets no marker, so it is joined to
					// nothing and skipped before its coordinates are parsed.
					if (mapValues.get(i).getLat1().equals("") || mapValues.get(i).getLat2().equals("")
							|| mapValues.get(i).getLon1().equals("") || mapValues.get(i).getLon2().equals("")
							|| mapValues.get(i + 1).getLat1().equals("") || mapValues.get(i + 1).getLat2().equals("")
							|| mapValues.get(i + 1).getLon1().equals("") || mapValues.get(i + 1).getLon2().equals(""))
						continue;
					// Parsing happens before the "NO" check, so every other entry needs numeric
					// coordinates even if it is never joined.
					mLatitude1 = (Double.parseDouble(mapValues.get(i)
							.getLat1()) + Double.parseDouble(mapValues.get(i)
							.getLat2())) / 2.0
							+ "";
					mLongitude1 = (Double.parseDouble(mapValues.get(i)
							.getLon2()) + Double.parseDouble(mapValues.get(i)
							.getLon1())) / 2.0
							+ "";
					mLatitude2 = (Double.parseDouble(mapValues.get(i + 1)
							.getLat1()) + Double.parseDouble(mapValues
							.get(i + 1).getLat2())) / 2.0
							+ "";
					mLongitude2 = (Double.parseDouble(mapValues.get(i + 1)
							.getLon1()) + Double.parseDouble(mapValues
							.get(i + 1).getLon2())) / 2.0
							+ "";

					String name = mapValues.get(i).getPlaceName();
					// A line is drawn only when neither end is flagged "NO", which means both ends
					// carry markers.
					if (!mapValues.get(i).getWalkingPoint().equalsIgnoreCase(
							"NO")
							&& !mapValues.get(i + 1).getWalkingPoint()
									.equalsIgnoreCase("NO"))
						if (!mLatitude1.equals("") && !mLatitude2.equals("")
								&& !mLongitude1.equals("")
								&& !mLongitude2.equals("")) {
							GeoPoint gp1 = getPoint(Double
									.parseDouble(mLatitude1), Double
									.parseDouble(mLongitude1));
							GeoPoint gp2 = getPoint(Double
									.parseDouble(mLatitude2), Double
									.parseDouble(mLongitude2));
							Projection projection = mapView.getProjection();
							Paint paint = new Paint();
							Point point = new Point();
							projection.toPixels(gp1, point);
							paint.setColor(getResources().getColor(
									R.color.RED_COLOR));
							Point point2 = new Point();
							projection.toPixels(gp2, point2);
							paint.setStrokeWidth(5);
							// Comes after setColor, which sets the alpha from the colour; 120 out
							// of 255 leaves the line roughly half transparent.
							paint.setAlpha(120);
							canvas.drawLine(point.x, point.y, point2.x,
									point2.y, paint);
						}
				}
			}
			// The markers are drawn once, over the lines.
			super.draw(canvas, mapView, shadow);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This runs each time the menu opens, so clearing first keeps the six items from being
		// added again.
		menu.clear();
		menu.add(0, Constants.MENU_LINE_NUMBER, 0, R.string.main_menu_line_number).setShortcut('1', 'l')
				.setIcon(R.drawable.menubylinename);
		menu.add(0, Constants.MENU_ORIGIN_DESTINATION, 1, R.string.main_menu_origin_destination).setShortcut(
				'2', 'o').setIcon(R.drawable.menubyroute);
		menu.add(0, Constants.MENU_LINES_ADDRESS, 2, R.string.main_menu_line_address).setShortcut('3', 'a')
				.setIcon(R.drawable.menubyplace);

		menu.add(0, Constants.MENU_PHONE_SERVICE, 3, R.string.main_menu_phone_service).setShortcut('4',
				'p').setIcon(R.drawable.menucompanies);
		menu.add(0, Constants.MENU_SETTINGS, 4, R.string.main_menu_line_settings).setShortcut('5',
				's').setIcon(R.drawable.settings);
		menu.add(0, Constants.MENU_USE_TERMS, 5, R.string.main_menu_use_terms).setShortcut('6', 't')
				.setIcon(R.drawable.menuterms);
		return (super.onPrepareOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intentLineNumber;
		Intent intentOrigin;
		Intent intentAddress;
		Intent intentPhoneService;
		Intent intentSettings;
		Intent intentUseTerms;

		switch (item.getItemId()) {
		case Constants.MENU_LINE_NUMBER:
			intentLineNumber = new Intent(this, LineNumber.class);
			startActivity(intentLineNumber);
			break;
		case Constants.MENU_ORIGIN_DESTINATION:
			intentOrigin = new Intent(this, OriginDestination.class);
			startActivity(intentOrigin);
			break;
		case Constants.MENU_LINES_ADDRESS:
			intentAddress = new Intent(this, ByAddress.class);
			startActivity(intentAddress);
			break;
		case Constants.MENU_PHONE_SERVICE:
			intentPhoneService = new Intent(this, PhoneServicesActivity.class);
			startActivity(intentPhoneService);
			break;
		case Constants.MENU_SETTINGS:
			intentSettings = new Intent(this, Settings.class);
			startActivity(intentSettings);
			break;
		case Constants.MENU_USE_TERMS:
			intentUseTerms = new Intent(this, UseTerms.class);
			startActivity(intentUseTerms);
			break;
		}
		// Returns false for every item, including ids that match no case and start nothing.
		return (false);
	}
}
