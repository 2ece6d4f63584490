/*
 * Exercises the location-based screens from a fixed device position set before each test: lines at
 * my stop, where-am-I driving, their stop lists, and the driving map. A test opens a lines list
 * from MainMenu and taps a row to reach FoundDrivingPlacesByID, then reads its rows, with " *"
 * marking the next-stop row. Network work is refused on the main thread in several tests, so
 * results are awaited with waitUntil. The 20-second refresh is driven by changing Constants to a
 * new position and running the timer task directly.
 */
package www.bus.co.il;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import www.bus.co.il.common.Constants;
import www.bus.co.il.datastructure.Line;
import www.bus.co.il.parser.LineNextBusParser;

/** A tall screen, so that a line's stops all show at once. */
@Config(qualifiers = "h1000dp")
public class NearMeTest extends AppTest {
	/**
	 * Runs before every test. Each expected stop list and next-stop mark depends on this position.
	 */
	@Before
	public void standAtTheDefaultPosition() {
		Constants.MyCurrentLatitude = "32.0791435241699";
		Constants.MyCurrentLongitude = "34.802375793457";
	}

	@Test
	public void linesAtMyStopShowTheNextBusAndATappedLinesStops() {
		MainMenu menu = startMenu();
		click(menu, R.id.OnBusStop_LinerLayout);
		OnBusStopFoundLines lines = next(menu, OnBusStopFoundLines.class);
		assertEquals(menu.getString(R.string.title_onbusstop), text(lines, R.id.Menu_Found_Lines));
		ListView list = (ListView) lines.findViewById(R.id.found_line_list_view);
		assertEquals(2, list.getChildCount());
		assertEquals(menu.getString(R.string.str_foudlines_drivingmode, "61", "CityLink"),
				text(list.getChildAt(1), R.id.found_lines_title));
		// Next-bus times arrive after the list is drawn, so they are awaited before any row is
		// tapped.
		waitForTheNextBuses(list);
		FoundDrivingPlacesByID stops = stopsOf(lines, 1);
		assertEquals(menu.getString(R.string.str_routeline_onbus, "61", "CityLink"), text(stops, R.id.Menu_Found_Lines_Routes));
		assertEquals(List.of("Tel Aviv - Dizengoff Center", "Tel Aviv - Savidor Center Station",
				"Ramat Gan - Jabotinsky / Bialik", "Ramat Gan - Ramat Gan Mall *"), rows(stops));
	}

	@Test
	public void linesAtMyStopFetchTheNextBusOffTheMainThreadAndWarnOfATappedLineWithNoRoute() {
		MainMenu menu = startMenu();
		// The platform refuses the network on the main thread; no earlier next-bus answer is left
		// to show instead.
		refuseNetworkOnMainThread();
		// Clearing the static parser result leaves the rows nothing cached to show, so they must
		// wait for a fresh fetch.
		LineNextBusParser.lines = null;
		click(menu, R.id.OnBusStop_LinerLayout);
		OnBusStopFoundLines lines = next(menu, OnBusStopFoundLines.class);
		waitForTheNextBuses((ListView) lines.findViewById(R.id.found_line_list_view));
		// A line with company 3 and code 999 is appended to the menu's shared line data, so that
		// row 2 refers to it. Tapping that row must show the connection error and start no screen.
		Line unknown = new Line();
		unknown.setCompanyID("3");
		unknown.setCode("999");
		menu._linesData.add(unknown);
		tapRow(lines, R.id.found_line_list_view, 2);
		waitUntil(() -> menu.getString(R.string.txt_internet_connection_error).equals(dialogMessage()));
		assertNull(shadowOf(lines).getNextStartedActivity());
	}

	@Test
	public void whereAmIDrivingMarksTheNextStopAndTheRefreshMovesItWithThePosition() {
		MainMenu menu = startMenu();
		refuseNetworkOnMainThread();
		click(menu, R.id.Driving_LinerLayout);
		DrivingModeFoundLines lines = next(menu, DrivingModeFoundLines.class);
		assertEquals(menu.getString(R.string.title_drivingmode), text(lines, R.id.Menu_Found_Lines));
		FoundDrivingPlacesByID stops = stopsOf(lines, 0);
		assertEquals(menu.getString(R.string.str_routeline_drivingmode, "61", "InterCity"),
				text(stops, R.id.Menu_Found_Lines_Routes));
		// The next-stop mark is set asynchronously, so the wait is on the marked row itself.
		waitUntil(() -> rows(stops).contains("Ramat Gan - Aba Hillel / Jabotinsky *"));
		assertEquals(List.of("Tel Aviv - Central Station", "Tel Aviv - Dizengoff Center", "Ramat Gan - Jabotinsky / Bialik",
				"Ramat Gan - Aba Hillel / Jabotinsky *", "Bnei Brak - Bnei Brak Junction", "Petah Tikva - Central Station"),
				rows(stops));
		// Past Aba Hillel, on the way to Bnei Brak. The 20 s refresh is a java.util.Timer, which
		// Robolectric's clock does not drive, so its task is run here as the timer would.
		Constants.MyCurrentLatitude = "32.0800";
		Constants.MyCurrentLongitude = "34.8060";
		// The inner task is bound to the stops activity. Calling run here performs one refresh at
		// the new position on the test thread.
		stops.new onGetNextStopTimerTask().run();
		waitUntil(() -> rows(stops).contains("Bnei Brak - Bnei Brak Junction *"));
		// The mark moves from Aba Hillel to Bnei Brak Junction, and every other row stays the
		// same.
		assertEquals(List.of("Tel Aviv - Central Station", "Tel Aviv - Dizengoff Center", "Ramat Gan - Jabotinsky / Bialik",
				"Ramat Gan - Aba Hillel / Jabotinsky", "Bnei Brak - Bnei Brak Junction *", "Petah Tikva - Central Station"),
				rows(stops));
	}

	@Test
	public void linesAtMyStopAfterDrivingModeStillShowTheirOwnLine() {
		MainMenu menu = startMenu();
		click(menu, R.id.Driving_LinerLayout);
		stopsOf(next(menu, DrivingModeFoundLines.class), 0);
		click(menu, R.id.OnBusStop_LinerLayout);
		FoundDrivingPlacesByID stops = stopsOf(next(menu, OnBusStopFoundLines.class), 1);
		assertEquals(menu.getString(R.string.str_routeline_onbus, "61", "CityLink"), text(stops, R.id.Menu_Found_Lines_Routes));
		assertEquals(4, rows(stops).size());
	}

	@Test
	public void drivingMapCentresOnTheNextStopAndDrawsItsMarker() {
		startMenu();
		refuseNetworkOnMainThread();
		// LineID 50611 is passed directly in the intent, so the lines list is skipped.
		DrivingModeMapPosition map = Robolectric.buildActivity(DrivingModeMapPosition.class,
				new Intent().putExtra("LineID", "50611")).setup().get();
		MapView view = (MapView) map.findViewById(R.id.map);
		// A zero latitude means the map has not been centred yet.
		waitUntil(() -> view.getMapCenter().getLatitudeE6() != 0);
		// Aba Hillel / Jabotinsky, 32.0784 N 34.8031 E
		assertEquals(32078400, view.getMapCenter().getLatitudeE6(), 1);
		assertEquals(34803100, view.getMapCenter().getLongitudeE6(), 1);
		// Only the next stop's marker is expected.
		assertEquals(1, markers(view));
		// Past Aba Hillel: the next stop is Bnei Brak Junction, and only its marker is drawn.
		Constants.MyCurrentLatitude = "32.0800";
		Constants.MyCurrentLongitude = "34.8060";
		map.new onGetNextStopTimerTask().run();
		// The test waits for the centre to move off the first stop before checking the new one.
		waitUntil(() -> view.getMapCenter().getLatitudeE6() != 32078400);
		assertEquals(32090300, view.getMapCenter().getLatitudeE6(), 1);
		assertEquals(1, markers(view));
	}

	@Test
	public void drivingScreensStopTheirRefreshTimersWhenClosed() {
		MainMenu menu = startMenu();
		click(menu, R.id.Driving_LinerLayout);
		DrivingModeFoundLines lines = next(menu, DrivingModeFoundLines.class);
		tapRow(lines, R.id.found_line_list_view, 0);
		Intent[] started = new Intent[1];
		// A one-element array lets the lambda store the intent it found.
		waitUntil(() -> (started[0] = shadowOf(lines).getNextStartedActivity()) != null);
		// Baseline count of live Timer threads. The screens built and destroyed below must leave
		// the count back at this value.
		int timers = timerThreads();
		Robolectric.buildActivity(FoundDrivingPlacesByID.class, started[0]).setup().destroy();
		Robolectric.buildActivity(DrivingModeMapPosition.class, new Intent().putExtra("LineID", "50611")).setup().destroy();
		waitUntil(() -> timerThreads() == timers);
	}

	@Test
	@Config(qualifiers = "h300dp")
	public void drivingStopsOnAShortScreenScrollToTheNextStop() {
		// On a 300dp screen not every stop row is a child of the list, so the marked row shows up
		// in rows only if the list has scrolled to it.
		MainMenu menu = startMenu();
		click(menu, R.id.Driving_LinerLayout);
		FoundDrivingPlacesByID stops = stopsOf(next(menu, DrivingModeFoundLines.class), 0);
		waitUntil(() -> rows(stops).contains("Ramat Gan - Aba Hillel / Jabotinsky *"));
	}

	@Test
	public void drivingLineWithNoDirectionsShowsTheConnectionErrorAndOpensNoStops() {
		MainMenu menu = startMenu();
		click(menu, R.id.Driving_LinerLayout);
		DrivingModeFoundLines lines = next(menu, DrivingModeFoundLines.class);
		// A line the server knows no directions for
		lines.values.get(0).setCode("99999");
		tapRow(lines, R.id.found_line_list_view, 0);
		String error = menu.getString(R.string.txt_internet_connection_error);
		// The error dialog follows a background lookup, so it is awaited. No stops screen may
		// start afterwards.
		waitUntil(() -> error.equals(dialogMessage()));
		assertNull(shadowOf(lines).getNextStartedActivity());
	}

	@Test
	public void drivingSearchLeftWithBackThatFailsLetsTheNextSearchOpenItsStops() {
		MainMenu menu = startMenu();
		click(menu, R.id.Driving_LinerLayout);
		DrivingModeFoundLines lines = next(menu, DrivingModeFoundLines.class);
		// The tap on row 0 is the search run inside the failing scenario. The tap made inside
		// stopsOf afterwards must still reach the six-stop list.
		searchFailingAfterBack(lines, () -> tapRow(lines, R.id.found_line_list_view, 0));
		assertEquals(6, rows(stopsOf(lines, 0)).size());
	}

	/** Taps row {@code row} of a lines list and opens the stops screen it starts. */
	private static FoundDrivingPlacesByID stopsOf(Activity lines, int row) {
		tapRow(lines, R.id.found_line_list_view, row);
		return next(lines, FoundDrivingPlacesByID.class);
	}

	/** The live threads of java.util.Timer objects. */
	private static int timerThreads() {
		// java.util.Timer gives its threads default names beginning "Timer-". Dead threads are
		// filtered out, so a cancelled timer stops counting once its thread has ended.
		return (int) Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
	}

	/** Waits until both rows of the lines list show their next bus. */
	private static void waitForTheNextBuses(ListView list) {
		// The pattern is the localized label followed by a space and a two-digit HH:MM time, for
		// example label + " 07:45".
		String nextBus = list.getContext().getString(R.string.next_bus_online) + " \\d\\d:\\d\\d";
		// Only rows 0 and 1 are checked, matching the two lines found at the stop.
		waitUntil(() -> text(list.getChildAt(0), R.id.next_bus_online).matches(nextBus)
				&& text(list.getChildAt(1), R.id.next_bus_online).matches(nextBus));
	}

	/** The stop rows as shown, " *" after the one whose next-stop mark is visible. */
	private static List<String> rows(FoundDrivingPlacesByID stops) {
		ListView list = (ListView) stops.findViewById(R.id.found_line_routes_list_view);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The mark is a separate view in each row, and only VISIBLE counts; INVISIBLE and GONE
			// do not.
			boolean next = row.findViewById(R.id.driving_lines_next_stop).getVisibility() == View.VISIBLE;
			rows.add(text(row, R.id.driving_lines_routes_place) + (next ? " *" : ""));
		}
		return rows;
	}
}
