/*
 * Drives the app screen by screen under Robolectric against the TransitServer that AppTest starts,
 * covering line-number search, address search, a direction's timetable, a departure's stops and a
 * stop on the map. Each test starts from MainMenu, types into fields, clicks, and uses next() to
 * wait for the activity that a screen starts and create it. The private helpers compute expected
 * values from the server's InterCity 61 timetable: departures gives the times, pageOfNext and (n +
 * 19) / 20 give the 20-row pages, and title and hhmm give the shown text. The network flags
 * inherited from AppTest are reset after every test.
 */
package www.bus.co.il;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import www.bus.co.il.datastructure.LinePlace;

public class LineSearchTest extends AppTest {
	@Test
	public void lineNumberOpensDirectionsForOneMatchAndTheListForSeveral() {
		LineNumber search = lineNumber();
		find(search, "37", "");
		FoundLinesDirection one = next(search, FoundLinesDirection.class);
		assertEquals(one.getString(R.string.found_line_direction_option_title, "37", "Carmel Buses"),
				text(one, R.id.Menu_Found_Lines_Direction));
		assertEquals(List.of("Merkazit HaMifrats, Haifa", "Hof HaCarmel Station, Haifa"),
				rows(one, R.id.found_line_direction_list_view, R.id.found_lines_direction_from));

		find(search, "61", "");
		FoundLines several = next(search, FoundLines.class);
		assertEquals(List.of(several.getString(R.string.str_foudlines_drivingmode, "61", "InterCity"),
				several.getString(R.string.str_foudlines_drivingmode, "61", "CityLink")),
				rows(several, R.id.found_line_list_view, R.id.found_lines_title));

		find(search, "61", "Savidor Center Station");
		FoundLinesDirection narrowed = next(search, FoundLinesDirection.class);
		assertEquals(narrowed.getString(R.string.found_line_direction_option_title, "61", "CityLink"),
				text(narrowed, R.id.Menu_Found_Lines_Direction));
		assertEquals(3, rows(narrowed, R.id.found_line_direction_list_view, R.id.found_lines_direction_from).size());
	}

	@Test
	public void lineNumberWarnsOfAnEmptyNumberAndAnUnknownPlace() {
		LineNumber search = lineNumber();
		find(search, "", "");
		// Read at once without waiting, because an empty number is rejected before any fetch
		// starts.
		assertEquals(search.getString(R.string.txt_warning_enter_line_number), dialogMessage());
		find(search, "61", "Atlantis");
		String notFound = search.getString(R.string.txt_warning_not_found_place, "Atlantis");
		// The unknown-place warning only arrives once the worker's fetch finishes, so the check
		// waits for it.
		waitUntil(() -> notFound.equals(dialogMessage()));
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void lineNumberSearchCancelledWithBackWhoseFetchFailsDoesNotSwallowTheNextSearch() {
		LineNumber search = lineNumber();
		// The first search fails only after Back, which is the path where
		// FoundLinesDirection-style screens reset their stop flag on failure. The second search
		// must still open the directions.
		searchFailingAfterBack(search, () -> find(search, "37", ""));
		find(search, "37", "");
		next(search, FoundLinesDirection.class);
	}

	@Test
	public void addressListsNearbyLinesWithTheirIconsAndOpensALinesDirections() {
		MainMenu menu = startMenu();
		click(menu, R.id.Lines_NearBy_LinerLayout);
		ByAddress address = next(menu, ByAddress.class);
		type(address, R.id.address_ed_txt_camp, "Jabotinsky / Bialik");
		click(address, R.id.address_btn_find);
		FoundLines lines = next(address, FoundLines.class);
		String place = "Jabotinsky / Bialik, Ramat Gan";
		assertEquals(lines.getString(R.string.found_by_address_title, place, place), text(lines, R.id.Menu_Found_Lines));
		assertEquals(List.of(lines.getString(R.string.str_foudlines_drivingmode, "61", "InterCity"),
				lines.getString(R.string.str_foudlines_drivingmode, "61", "CityLink")),
				rows(lines, R.id.found_line_list_view, R.id.found_lines_title));
		// The row icon is replaced once it loads in the background; until then it is the web
		// drawable.
		waitUntil(() -> {
			ImageView icon = (ImageView) row(lines, R.id.found_line_list_view, 0).findViewById(R.id.found_lines_image);
			return shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.web;
		});

		tapRow(lines, R.id.found_line_list_view, 0);
		FoundLinesDirection directions = next(lines, FoundLinesDirection.class);
		// The second direction is the first one reversed, so the from and to columns swap between
		// the two rows.
		assertEquals(List.of("Central Station, Tel Aviv", "Central Station, Petah Tikva"),
				rows(directions, R.id.found_line_direction_list_view, R.id.found_lines_direction_from));
		assertEquals(List.of("Central Station, Petah Tikva", "Central Station, Tel Aviv"),
				rows(directions, R.id.found_line_direction_list_view, R.id.found_lines_direction_to));
	}

	@Test
	public void addressSearchCancelledWithBackWhoseFetchFailsDoesNotSwallowTheNextSearch() {
		MainMenu menu = startMenu();
		click(menu, R.id.Lines_NearBy_LinerLayout);
		ByAddress address = next(menu, ByAddress.class);
		type(address, R.id.address_ed_txt_camp, "Jabotinsky / Bialik");
		searchFailingAfterBack(address, () -> click(address, R.id.address_btn_find));
		click(address, R.id.address_btn_find);
		next(address, FoundLines.class);
	}

	/**
	 * InterCity line 61 runs every 20 minutes from 05:00 Sunday to Thursday and every 40 minutes from
	 * 05:30 on Friday and Saturday, so the day chosen changes the number of pages. The language switch
	 * sets the app's own default locale, which the timetable title's day name must survive.
	 */
	@Test
	public void directionOpensTheTimetableAtTheNextDepartureThenADayADepartureAndAStopOnTheMap() {
		MainMenu menu = startMenu();
		click(menu, R.id.Menu_OtherLanguage);
		// The language switch starts a new MainMenu, and the search continues from that new menu.
		LineNumber search = lineNumber(next(menu, MainMenu.class));
		find(search, "61", "Central Station, Petah Tikva");
		FoundLinesDirection directions = next(search, FoundLinesDirection.class);
		// before and after bracket the tap, so the page check below still holds if the minute
		// changes while the screen opens.
		LocalTime before = LocalTime.now();
		tapRow(directions, R.id.found_line_direction_list_view, 0);
		FoundLinesPasses passes = next(directions, FoundLinesPasses.class);
		LocalTime after = LocalTime.now();

		LocalDate today = LocalDate.now();
		Spinner days = passes.findViewById(R.id.schedule_ed_txt_select_day);
		assertEquals(title(passes, days, 0), text(passes, R.id.Menu_Found_Lines_Passes));
		List<Integer> departures = departures(today.getDayOfWeek());
		// For example, on a weekday there are 56 departures (05:00 to 23:20 every 20 minutes), so
		// (56 + 19) / 20 gives 3 pages. On Friday or Saturday there are 28 departures (05:30 to
		// 23:30 every 40 minutes), giving 2 pages.
		assertEquals(String.valueOf((departures.size() + 19) / 20), text(passes, R.id.found_line_passes_total_page_text_view));
		int page = Integer.parseInt(text(passes, R.id.found_line_passes_current_page_text_view));
		assertTrue(page == pageOfNext(departures, before) || page == pageOfNext(departures, after));
		List<String> shown = rows(passes, R.id.found_line_passes_list_view, R.id.found_lines_passes_schedule);
		// The first row of a page is the departure at index (page - 1) * 20; for page 2 that is
		// index 20.
		assertEquals(hhmm(departures.get((page - 1) * 20)), shown.get(0));

		// Another day with another timetable, and not a Sunday (the title's fallback day).
		int other = 1;
		// For example, from Thursday, other is 1 (Friday). From Saturday, +1 is Sunday and is
		// skipped, so other is 2 (Monday).
		while (isWeekday(today) == isWeekday(today.plusDays(other)) || today.plusDays(other).getDayOfWeek() == DayOfWeek.SUNDAY)
			other++;
		// Its fetch must not run on the main thread, and Back on its loading dialog must not keep
		// the next row tap from opening the stops.
		refuseNetworkOnMainThread();
		// Counting first lets the wait below recognise the new loading dialog rather than an
		// earlier one.
		int dialogs = ShadowDialog.getShownDialogs().size();
		days.setSelection(other);
		waitUntil(() -> ShadowDialog.getShownDialogs().size() > dialogs);
		pressBack(ShadowDialog.getLatestDialog());
		List<Integer> otherDepartures = departures(today.plusDays(other).getDayOfWeek());
		waitUntil(() -> text(passes, R.id.found_line_passes_total_page_text_view)
				.equals(String.valueOf((otherDepartures.size() + 19) / 20)));
		assertEquals(title(passes, days, other), text(passes, R.id.Menu_Found_Lines_Passes));
		// A day other than today opens at page 1 and starts from its first departure.
		assertEquals("1", text(passes, R.id.found_line_passes_current_page_text_view));
		String first = hhmm(otherDepartures.get(0));
		assertEquals(first, rows(passes, R.id.found_line_passes_list_view, R.id.found_lines_passes_schedule).get(0));

		tapRow(passes, R.id.found_line_passes_list_view, 0);
		FoundLinesRoutes routes = next(passes, FoundLinesRoutes.class);
		assertEquals(routes.getString(R.string.str_route_of_line, "61", "InterCity", first), text(routes, R.id.Menu_Found_Lines_Routes));
		assertEquals(List.of("Tel Aviv - Central Station", "Tel Aviv - Dizengoff Center", "Ramat Gan - Jabotinsky / Bialik",
				"Ramat Gan - Aba Hillel / Jabotinsky", "Bnei Brak - Bnei Brak Junction", "Petah Tikva - Central Station"),
				rows(routes, R.id.found_line_routes_list_view, R.id.found_lines_routes_place));
		int start = otherDepartures.get(0);
		List<String> times = new ArrayList<>();
		// These are the minutes from the first stop to each of the six stops. For a first
		// departure at 330 they read 05:30, 05:39, 05:50, 05:52, 06:00 and 06:14.
		for (int offset : new int[] { 0, 9, 20, 22, 30, 44 })
			times.add(hhmm(start + offset));
		assertEquals(times, rows(routes, R.id.found_line_routes_list_view, R.id.found_lines_routes_schedule));

		// Row 1 is Dizengoff Center, whose position must become the map centre; the checks allow 1
		// microdegree of difference.
		tapRow(routes, R.id.found_line_routes_list_view, 1);
		MapPosition map = next(routes, MapPosition.class);
		GeoPoint centre = ((MapView) map.findViewById(R.id.map)).getMapCenter();
		assertEquals(32075300, centre.getLatitudeE6(), 1);
		assertEquals(34774700, centre.getLongitudeE6(), 1);
	}

	@Test
	public void routePagingGoesBackToThePageBeforeTheOneShown() {
		startMenu();
		FoundLinesPasses passes = Robolectric.buildActivity(FoundLinesPasses.class, new Intent()).setup().get();
		// Gives the routes screen built next 45 stops directly, which at 20 rows a page makes 3
		// pages, the last holding stops 41 to 45.
		passes._placeData = new ArrayList<>();
		for (int i = 1; i <= 45; i++) {
			LinePlace stop = new LinePlace();
			stop.setDepTime("1899-12-30T00:00:00");
			stop.setPlaceName("Stop " + i);
			passes._placeData.add(stop);
		}
		FoundLinesRoutes routes = Robolectric
				.buildActivity(FoundLinesRoutes.class, new Intent().putExtra("TravelDate", "08:00")).setup().get();
		assertEquals("3", text(routes, R.id.found_line_routes_total_page_text_view));
		// The sequence is next to page 2, back to page 1, next twice to page 3, back to page 2,
		// then next to page 3, and each step is checked against the page number and the first stop
		// shown.
		click(routes, R.id.found_lines_routes_next_icon);
		assertEquals("Stop 21", rows(routes, R.id.found_line_routes_list_view, R.id.found_lines_routes_place).get(0));
		click(routes, R.id.found_lines_routes_prev_icon);
		assertEquals("1", text(routes, R.id.found_line_routes_current_page_text_view));
		assertEquals("Stop 1", rows(routes, R.id.found_line_routes_list_view, R.id.found_lines_routes_place).get(0));
		click(routes, R.id.found_lines_routes_next_icon);
		click(routes, R.id.found_lines_routes_next_icon);
		click(routes, R.id.found_lines_routes_prev_icon);
		assertEquals("2", text(routes, R.id.found_line_routes_current_page_text_view));
		assertEquals("Stop 21", rows(routes, R.id.found_line_routes_list_view, R.id.found_lines_routes_place).get(0));
		click(routes, R.id.found_lines_routes_next_icon);
		assertEquals("3", text(routes, R.id.found_line_routes_current_page_text_view));
		assertEquals(List.of("Stop 41", "Stop 42", "Stop 43", "Stop 44", "Stop 45"),
				rows(routes, R.id.found_line_routes_list_view, R.id.found_lines_routes_place));
	}

	/**
	 * The timetable without a departure list (a state its onCreate provides for), and the stops of a
	 * departure or of a trip leg whose first fetch failed.
	 */
	@Test
	public void screensOpenedWithNoDataShowTheNoDataTextAndIgnoreTheNextArrow() {
		startMenu();
		// With no departure list, the page counter shows 0 and the next arrow must leave it there.
		FoundLinesPasses.tempArrayList = null;
		FoundLinesPasses passes = Robolectric.buildActivity(FoundLinesPasses.class, new Intent()).setup().get();
		click(passes, R.id.found_lines_passes_next_icon);
		assertEquals("0", text(passes, R.id.found_line_passes_current_page_text_view));
		FoundLinesRoutes routes = Robolectric
				.buildActivity(FoundLinesRoutes.class, new Intent().putExtra("TravelDate", "08:00")).setup().get();
		click(routes, R.id.found_lines_routes_next_icon);
		assertEquals("0", text(routes, R.id.found_line_routes_current_page_text_view));
		// PossibleRoutes is created first, before the stops screen is built without data.
		Robolectric.buildActivity(PossibleRoutes.class, new Intent()).setup();
		FoundLinesRoutesByID stops = Robolectric.buildActivity(FoundLinesRoutesByID.class, new Intent()).setup().get();
		assertEquals(View.VISIBLE, stops.findViewById(R.id.found_line_routes_no_data_text_view).getVisibility());
	}

	private static LineNumber lineNumber() {
		return lineNumber(startMenu());
	}

	private static LineNumber lineNumber(MainMenu menu) {
		click(menu, R.id.Line_Number_LinerLayout);
		return next(menu, LineNumber.class);
	}

	/**
	 * Both fields are set before the click, so an empty place string searches by the number alone.
	 */
	private static void find(LineNumber search, String number, String place) {
		type(search, R.id.line_number_ed_txt_line_number, number);
		type(search, R.id.line_number_ed_txt_passes, place);
		click(search, R.id.line_number_btn_find);
	}

	/** The text of view {@code textId} in each row of the list {@code listId}. */
	private static List<String> rows(Activity activity, int listId, int textId) {
		// Builds every row through the adapter's getView, so rows that are off screen are checked
		// too.
		AdapterView<?> list = activity.findViewById(listId);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(text(row(activity, listId, i), textId));
		return texts;
	}

	/** The timetable title for the day at {@code position} of the spinner, whose label is "dd/MM - day". */
	private static String title(FoundLinesPasses passes, Spinner days, int position) {
		// A label such as "dd/MM - day" yields just the day name after the " - ".
		String day = days.getAdapter().getItem(position).toString().split(" - ")[1];
		LocalDate date = LocalDate.now().plusDays(position);
		// Locale.ROOT keeps the digits in ASCII while the app runs under the other language's
		// locale.
		String dateText = String.format(java.util.Locale.ROOT, "%s %02d/%02d/%d", day, date.getDayOfMonth(), date.getMonthValue(), date.getYear());
		return passes.getString(R.string.str_schedule_for_line, "61", "InterCity", dateText, "Central Station, Tel Aviv",
				"Central Station, Petah Tikva");
	}

	private static boolean isWeekday(LocalDate date) {
		return date.getDayOfWeek() != DayOfWeek.FRIDAY && date.getDayOfWeek() != DayOfWeek.SATURDAY;
	}

	/** Departures of InterCity 61 from Tel Aviv, in minutes after midnight. */
	private static List<Integer> departures(DayOfWeek day) {
		boolean weekday = day != DayOfWeek.FRIDAY && day != DayOfWeek.SATURDAY;
		List<Integer> times = new ArrayList<>();
		// Weekdays run from minute 300 (05:00) in 20-minute steps and Friday and Saturday from 330
		// (05:30) in 40-minute steps, both up to 1410 (23:30).
		for (int m = weekday ? 300 : 330; m <= 23 * 60 + 30; m += weekday ? 20 : 40)
			times.add(m);
		return times;
	}

	/** The page holding the first departure not earlier than {@code now}; page 1 when none is left. */
	private static int pageOfNext(List<Integer> departures, LocalTime now) {
		int minutes = now.getHour() * 60 + now.getMinute();
		// Index i falls on page i / 20 + 1. On a weekday at 14:05 (845 minutes) the next departure
		// is 860 at index 28, which is page 2.
		for (int i = 0; i < departures.size(); i++)
			if (departures.get(i) >= minutes)
				return i / 20 + 1;
		// After the last departure of the day nothing is left, and the timetable is expected to
		// open at page 1.
		return 1;
	}

	private static String hhmm(int minutes) {
		// For example, 330 becomes "05:30" and 1410 becomes "23:30".
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}
}
