/*
 * Walks the trip planner from OriginDestination through SelectOrigin, PossibleRoutes and
 * FoundLinesRoutesByID to MapPosition. It also checks paging, map markers, and the error paths of
 * place lookup and route search. Places are picked with choose, which opens SelectOrigin for a
 * field, lets the test act on it, waits for it to finish, and feeds its result back to the search.
 * Some tests overwrite static state, such as RouteParser.routes, LineNextBusParser.lines or
 * MapPosition's lists, because the screens read it directly.
 */
package www.bus.co.il;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import www.bus.co.il.common.Constants;
import www.bus.co.il.datastructure.MapLinePlace;
import www.bus.co.il.parser.LineNextBusParser;
import www.bus.co.il.parser.RouteParser;

public class TripPlanningTest extends AppTest {
	/**
	 * The full place names as the picker writes them back into the search fields.
	 */
	private static final String SAVIDOR = "Savidor Center Station, Tel Aviv";
	private static final String BIALIK = "Jabotinsky / Bialik, Ramat Gan";

	@Test
	public void typedPlacesArriveByTomorrowFindLegsWhoseStopsAndMapFollow() {
		OriginDestination search = openSearch();
		// Partial, lower-case text resolves to the full place name, as the next asserts check.
		choose(search, R.id.origin_ed_txt_origin, select -> typeAndGo(select, "Savidor"));
		choose(search, R.id.origin_ed_txt_destination, select -> typeAndGo(select, "jabotinsky bialik"));
		assertEquals(SAVIDOR, text(search, R.id.origin_ed_txt_origin));
		assertEquals(BIALIK, text(search, R.id.origin_ed_txt_destination));
		((Spinner) search.findViewById(R.id.origin_ed_txt_day)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		click(search, R.id.origin_radio_arrive);
		click(search, R.id.origin_ed_txt_arrive);
		// The arrive-time field opens a TimePickerDialog, where 14:00 is set and confirmed.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(14, 0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(search, R.id.origin_btn_find);

		PossibleRoutes routes = next(search, PossibleRoutes.class);
		refuseNetworkOnMainThread();
		LineNextBusParser.lines = null; // no next-bus answer kept from rows bound before
		// The title shows tomorrow as dd/MM/yyyy, followed by the arrival label and the time.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		assertEquals(routes.getString(R.string.str_possible_routes, SAVIDOR, BIALIK,
				new SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime()),
				routes.getString(R.string.str_to_arrival_time) + " 14:00"), text(routes, R.id.Menu_Possibleroutes_Title));
		// The last five trips of line 61 (CityLink) arriving by 14:00 leave Savidor at 11:25 ... 13:25.
		assertEquals(5, list(routes, R.id.possibleroutes_list_view).getCount());
		// Row 0 is the earliest of the five trips: it leaves Savidor at 11:25 and reaches Bialik
		// six minutes later.
		View leg = row(routes, R.id.possibleroutes_list_view, 0);
		assertEquals(routes.getString(R.string.str_route) + " 1", text(leg, R.id.line_Route_Number));
		assertEquals(routes.getString(R.string.str_lineplace, "61", "CityLink"), text(leg, R.id.line_place));
		assertEquals("11:25 " + SAVIDOR, text(leg, R.id.start_place));
		assertEquals("11:31 " + BIALIK, text(leg, R.id.end_place));
		// The next bus is fetched off the main thread and shown when it comes.
		waitUntil(() -> text(leg, R.id.line_nextbus_text).startsWith(routes.getString(R.string.next_bus_online) + " "));
		// The walk section is GONE on this leg, unlike the current-location search below, where it
		// is VISIBLE.
		assertEquals(View.GONE, leg.findViewById(R.id.walk_linear).getVisibility());

		tapRow(routes, R.id.possibleroutes_list_view, 0);
		FoundLinesRoutesByID stops = next(routes, FoundLinesRoutesByID.class);
		assertEquals(stops.getString(R.string.str_route_of_line_byid, "61", "CityLink"),
				text(stops, R.id.Menu_Found_Lines_Routes));
		assertEquals(4, list(stops, R.id.found_line_routes_list_view).getCount());
		String[] times = { "11:15", "11:25", "11:31", "11:37" };
		String[] places = { "Tel Aviv - Dizengoff Center", "Tel Aviv - Savidor Center Station",
				"Ramat Gan - Jabotinsky / Bialik", "Ramat Gan - Ramat Gan Mall" };
		int yellow = stops.getResources().getColor(R.color.LINE_YELLOW_BACKGROUND_COLOR);
		for (int i = 0; i < 4; i++) {
			View stop = row(stops, R.id.found_line_routes_list_view, i);
			assertEquals(times[i], text(stop, R.id.found_lines_routes_schedule));
			assertEquals(places[i], text(stop, R.id.found_lines_routes_place));
			// The message names the row index that failed.
			assertEquals("stop " + i + " highlighted", i == 1 || i == 2,
					((ColorDrawable) stop.getBackground()).getColor() == yellow);
		}

		// Tapping Bialik opens a map centred on that stop.
		tapRow(stops, R.id.found_line_routes_list_view, 2);
		MapView map = next(stops, MapPosition.class).findViewById(R.id.map);
		assertCentre(map, 32.0797, 34.8018);
	}

	@Test
	public void searchStoppedWithBackThatThenFailsLeavesTheNextSearchToOpenItsRoutes() {
		OriginDestination search = openSearch();
		choose(search, R.id.origin_ed_txt_origin, select -> typeAndGo(select, SAVIDOR));
		choose(search, R.id.origin_ed_txt_destination, select -> typeAndGo(select, BIALIK));
		// The Find click is run inside the failing scenario. A second click afterwards must still
		// open PossibleRoutes.
		searchFailingAfterBack(search, () -> click(search, R.id.origin_btn_find));
		click(search, R.id.origin_btn_find);
		next(search, PossibleRoutes.class);
	}

	@Test
	public void searchFailingAfterTheUserLeftTheScreenShowsNoAlert() {
		OriginDestination search = openSearch();
		choose(search, R.id.origin_ed_txt_origin, select -> typeAndGo(select, SAVIDOR));
		choose(search, R.id.origin_ed_txt_destination, select -> typeAndGo(select, BIALIK));
		// The lookup is made to fail, then the progress dialog is cancelled and the screen left
		// before the failure arrives. awaitMessage lets the handler run, and no alert may appear.
		networkDown = true;
		click(search, R.id.origin_btn_find);
		ShadowDialog.getLatestDialog().cancel();
		search.onBackPressed();
		awaitMessage(search.ConnectionErrorMessageHandler);
		assertEquals(null, dialogMessage());
	}

	@Test
	public void historyAndCurrentLocationSearchAllDayAndTheWalkMapStartsFromTheDevice() {
		// The device stands by Jabotinsky / Bialik (the app's default position).
		Constants.MyCurrentLatitude = "32.0791435241699";
		Constants.MyCurrentLongitude = "34.802375793457";
		OriginDestination search = openSearch();
		choose(search, R.id.origin_ed_txt_origin, select -> typeAndGo(select, "Ramat Gan Mall"));
		choose(search, R.id.origin_ed_txt_destination, select -> {
			// The list holds only the place picked a moment ago, so tapping row 0 fills the
			// destination with it.
			assertEquals(1, list(select, R.id.listView).getCount());
			tapRow(select, R.id.listView, 0);
		});
		// The location button fills the origin with the current-location label rather than a place
		// name.
		choose(search, R.id.origin_ed_txt_origin, select -> click(select, R.id.select_origin_btn_location));
		assertEquals(search.getString(R.string.txt_current_location), text(search, R.id.origin_ed_txt_origin));
		assertEquals("Ramat Gan Mall, Ramat Gan", text(search, R.id.origin_ed_txt_destination));
		click(search, R.id.origin_radio_all);
		click(search, R.id.origin_btn_find);

		PossibleRoutes routes = next(search, PossibleRoutes.class);
		assertTrue(list(routes, R.id.possibleroutes_list_view).getCount() > 0);
		View leg = row(routes, R.id.possibleroutes_list_view, 0);
		// With the current location as origin, the first leg starts at Bialik, the stop next to
		// the device.
		assertTrue(text(leg, R.id.start_place).endsWith(" " + BIALIK));
		assertEquals(View.VISIBLE, leg.findViewById(R.id.walk_linear).getVisibility());
		// 82 m from the device to the stop: a 2-minute walk, shown as 2 * 8000 / 300.
		assertEquals("53 " + routes.getString(R.string.areal_line), text(leg, R.id.walk_section_arealLine));

		refuseNetworkOnMainThread();
		leg.findViewById(R.id.walk_linear).performClick();
		MapView map = next(routes, MapPosition.class).findViewById(R.id.map);
		// The walk runs from the device to the stop, not from the origin typed before.
		assertCentre(map, 32.0797, 34.8018);
	}

	@Test
	public void routePagesStepForwardAndBackByTwenty() {
		PossibleRoutes routes = allDaySavidorToBialik();
		// A whole day of single-leg trips: more than two pages of 20.
		assertTrue(Integer.parseInt(text(routes, R.id.possibleroutes_total_page_text_view)) >= 3);
		int next = R.id.possibleroutes_next_icon, prev = R.id.possibleroutes_prev_icon;
		int[] icons = { next, prev, next, next, prev };
		// Each entry is a page number and then the first route number on that page. Page n starts
		// at route 20 × (n − 1) + 1, so page 3 begins at route 41.
		String[] expected = { "2 21", "1 1", "2 21", "3 41", "2 21" };
		String route = routes.getString(R.string.str_route);
		for (int i = 0; i < icons.length; i++) {
			click(routes, icons[i]);
			// An entry such as "3 41" splits into page "3" and route "41".
			String[] pageAndRoute = expected[i].split(" ");
			assertEquals("step " + i, pageAndRoute[0], text(routes, R.id.possibleroutes_current_page_text_view));
			assertEquals("step " + i, route + " " + pageAndRoute[1],
					text(row(routes, R.id.possibleroutes_list_view, 0), R.id.line_Route_Number));
		}
	}

	@Test
	public void nextPageWithNoRoutesParsedStaysOnPageZero() {
		startMenu();
		RouteParser.routes = null; // as when the app is restored in a new process
		PossibleRoutes routes = Robolectric.buildActivity(PossibleRoutes.class, new Intent()).setup().get();
		click(routes, R.id.possibleroutes_next_icon);
		// With nothing parsed, the page counter stays at 0 instead of advancing.
		assertEquals("0", text(routes, R.id.possibleroutes_current_page_text_view));
	}

	@Test
	public void stopMapKeepsOneMarkerPerStopEachWithItsOwnName() {
		PossibleRoutes routes = allDaySavidorToBialik();
		tapRow(routes, R.id.possibleroutes_list_view, 0);
		FoundLinesRoutesByID stops = next(routes, FoundLinesRoutesByID.class);
		// Stop 3 and then stop 2 are tapped, opening the map twice; the marker count must not grow
		// with repeated taps.
		tapRow(stops, R.id.found_line_routes_list_view, 3);
		next(stops, MapPosition.class);
		tapRow(stops, R.id.found_line_routes_list_view, 2);
		MapView map = next(stops, MapPosition.class).findViewById(R.id.map);
		// The line's 4 stops plus the tapped one, however often a stop was tapped.
		assertEquals(5, ((ItemizedOverlay<?>) map.getOverlays().get(0)).size());
		// Savidor's position is converted from micro-degrees to screen pixels, and the tap is
		// placed 2 px above it.
		Point savidor = map.getProjection().toPixels(new GeoPoint(32083900, 34798300), null);
		MotionEvent tap = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, savidor.x,
				savidor.y - 2, 0);
		// An ACTION_UP at that point counts as a tap on the marker, and the marker's name is shown
		// as a toast.
		map.dispatchTouchEvent(tap);
		assertEquals("Savidor Center Station", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapDrawsEachMarkerOnceWithWalkingPointsOnlyOrWithStopsLackingCoordinates() {
		// Fresh static lists, which MapPosition reads when it is built.
		MapPosition.mapValues = new ArrayList<MapLinePlace>();
		MapPosition.mapWalkingPoints = new ArrayList<MapLinePlace>();
		MapPosition.mapWalkingPoints.add(place("32.0797", "34.8018", "YES"));
		// A single walking point yields one marker.
		assertEquals(1, markersDrawn());
		MapPosition.mapValues.add(place("32.0839", "34.7983", ""));
		// The stop with empty coordinates is skipped. The third stop shares the walking point's
		// position but is still drawn, giving three markers in total.
		MapPosition.mapValues.add(place("", "", ""));
		MapPosition.mapValues.add(place("32.0797", "34.8018", ""));
		assertEquals(3, markersDrawn());
	}

	@Test
	public void unknownPlaceAndMissingPlacesAreReported() {
		OriginDestination search = openSearch();
		// Find with no origin chosen shows a warning before any search starts.
		click(search, R.id.origin_btn_find);
		assertEquals(search.getString(R.string.txt_warning_enter_origin_address), dialogMessage());
		click(search, R.id.origin_ed_txt_origin);
		SelectOrigin select = Robolectric.buildActivity(SelectOrigin.class,
				shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
		// The reset ensures that only a dialog raised by this lookup is seen.
		ShadowAlertDialog.reset();
		typeAndGo(select, "Atlantis");
		// ProgressDialog is a subclass of AlertDialog, so it is skipped until the warning dialog
		// replaces it.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(select.getString(R.string.txt_warning_not_found_origin, "Atlantis"), dialogMessage());
		// The picker is not finishing after the warning.
		assertFalse(select.isFinishing());
	}

	@Test
	public void destinationLookupWithoutNetworkReportsTheConnectionAndKeepsNoPlace() {
		OriginDestination search = openSearch();
		click(search, R.id.origin_ed_txt_destination);
		SelectOrigin select = Robolectric.buildActivity(SelectOrigin.class,
				shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
		ShadowAlertDialog.reset();
		networkDown = true;
		typeAndGo(select, BIALIK);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(select.getString(R.string.txt_internet_connection_error), dialogMessage());
		assertFalse(select.isFinishing());
		// No destination ID is kept after the failed lookup.
		assertEquals("", OriginDestination.EndPlaceID);
	}

	@Test
	public void lookupFailingAfterTheUserLeftTheScreenShowsNoAlert() {
		OriginDestination search = openSearch();
		click(search, R.id.origin_ed_txt_origin);
		SelectOrigin select = Robolectric.buildActivity(SelectOrigin.class,
				shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
		typeAndGo(select, "Atlantis");
		// The progress dialog is cancelled and back is pressed before the worker's failure reaches
		// originErrorMessageHandler.
		ShadowDialog.getLatestDialog().cancel();
		select.onBackPressed();
		awaitMessage(select.originErrorMessageHandler);
		assertEquals(null, dialogMessage());
	}

	// ---------------------------------------------------------------- helpers

	private static OriginDestination openSearch() {
		MainMenu menu = startMenu();
		click(menu, R.id.Origin_Destination_LinerLayout);
		return next(menu, OriginDestination.class);
	}

	private static PossibleRoutes allDaySavidorToBialik() {
		OriginDestination search = openSearch();
		choose(search, R.id.origin_ed_txt_origin, select -> typeAndGo(select, SAVIDOR));
		choose(search, R.id.origin_ed_txt_destination, select -> typeAndGo(select, BIALIK));
		click(search, R.id.origin_radio_all);
		click(search, R.id.origin_btn_find);
		return next(search, PossibleRoutes.class);
	}

	/** Opens SelectOrigin from the field, lets pick act on it, and hands back the result it finishes with. */
	private static void choose(OriginDestination search, int field, Consumer<SelectOrigin> pick) {
		click(search, field);
		Intent started = shadowOf(search).getNextStartedActivity();
		// The picker was started for a result with request code 0.
		assertEquals(0, shadowOf(search).getNextStartedActivityForResult().requestCode);
		assertEquals(SelectOrigin.class.getName(), started.getComponent().getClassName());
		SelectOrigin select = Robolectric.buildActivity(SelectOrigin.class, started).setup().get();
		pick.accept(select);
		// The wait is needed because the lookup may answer from a worker thread before the picker
		// finishes.
		waitUntil(select::isFinishing);
		// The picker's result code and data are delivered to the search as onActivityResult would
		// deliver them.
		shadowOf(search).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	private static void typeAndGo(SelectOrigin select, String place) {
		type(select, R.id.select_origin_ed_txt_origin, place);
		click(select, R.id.select_origin_btn_go);
	}

	private static AdapterView<?> list(Activity activity, int id) {
		return (AdapterView<?>) activity.findViewById(id);
	}

	/** Waits until a worker thread posts to the handler, then lets the main looper handle it. */
	private static void awaitMessage(Handler handler) {
		// A 20-second deadline in nanoseconds; the loop below spins without sleeping.
		long end = System.nanoTime() + 20_000_000_000L;
		// hasMessages(0) looks for messages with what 0 queued on this handler.
		while (!handler.hasMessages(0))
			assertTrue("timed out", System.nanoTime() < end);
		// Idling runs the queued message on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MapLinePlace place(String latitude, String longitude, String walkingPoint) {
		// Both coordinate pairs get the same values, so the place is a single point.
		MapLinePlace place = new MapLinePlace();
		place.setLat1(latitude);
		place.setLat2(latitude);
		place.setLon1(longitude);
		place.setLon2(longitude);
		place.setWalkingPoint(walkingPoint);
		return place;
	}

	/** Opens the map on MapPosition's lists and counts the markers it draws. */
	private static int markersDrawn() {
		return markers(Robolectric.buildActivity(MapPosition.class, new Intent()).setup().get().findViewById(R.id.map));
	}

	private static void assertCentre(MapView map, double latitude, double longitude) {
		// The E6 values are micro-degrees, so dividing by 1e6 gives degrees, compared within 1e-5.
		assertEquals(latitude, map.getMapCenter().getLatitudeE6() / 1e6, 1e-5);
		assertEquals(longitude, map.getMapCenter().getLongitudeE6() / 1e6, 1e-5);
	}
}
