/*
 * Shows the stops of one line's route, 20 per page, taken from the shared place list in
 * FoundLinesPasses._instance._placeData, with previous and next icons to page through it. onCreate
 * reads the line number, company and travel time from the Intent, loads the first page into values
 * and binds it to LinesAdapter. LinesAdapter renders each row with a time built from the place's
 * relative time plus the travel time. iStart, iCurrentPage and iTotalPage are shared by onCreate
 * and onClick and must stay in step: iStart normally points at the first index of the page after
 * the one shown. Tapping a row hands the tapped place and the current page's places to MapPosition
 * through its static fields, and the options menu opens the app's other search screens.
 */
package www.bus.co.il;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import www.bus.co.il.common.Constants;
import www.bus.co.il.datastructure.LinePlace;
import www.bus.co.il.datastructure.MapLinePlace;

public class FoundLinesRoutes extends Activity implements View.OnClickListener {

	private LinearLayout _mainLogoLinear = null;

	private LinearLayout _routeRowLinear = null;
	private TextView _titleTextView = null;

	private ListView _resultListView = null; // found route places
	private TextView _resultTextView = null; // shown when nothing was found
	private ImageView _prevNavigateImageView = null;
	private ImageView _nextNavigateImageView = null;
	private TextView _currentTextView = null;
	private TextView _totalTextView = null;
	private TextView _scheduleTimeTextView = null;
	private TextView _schedulePlaceTextView = null;
	/**
	 * Adapter over values; paging clears and refills that same list object, so
	 * notifyDataSetChanged is enough to refresh the list view.
	 */
	private LinesAdapter m_lines_adapter;

	private WebView _headerWebView = null;
	private WebView _footerWebView = null;

	private String _headerUrl = "";
	private String _footerUrl = "";

	private String _strLineNumber = "";
	private String _strCompanyName = "";
	/**
	 * getDisplayTime splits this on ':' and reads its first two parts as hours and minutes, so
	 * rows can only be rendered when it has that HH:mm shape.
	 */
	private String _strTravelDate = null;

	// Places shown on the current page
	ArrayList<LinePlace> values = new ArrayList<LinePlace>();

	private int iTotalCount = 0; // total number of found places
	private int iDecide = 0; // row parity, used for alternating backgrounds
	private int iStart = 0; // start index of the page to load
	/**
	 * Number of 20-row pages, rounded up; stays 0 when nothing was found.
	 */
	private int iTotalPage = 0;
	/**
	 * 1-based page number shown in the indicator.
	 */
	private int iCurrentPage = 1;

	/**
	 * Scratch values written by LinesAdapter.getView for each row; they are shared across rows, so
	 * they only ever hold the last rendered row.
	 */
	private String strScheduleTime = "";
	private String strScheduleParentPlace = "";
	private String strSchedulePlace = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.found_lines_routes);

		Intent receiveIntent = getIntent();
		_strLineNumber = receiveIntent.getStringExtra("LineNumber");
		_strCompanyName = receiveIntent.getStringExtra("CompanyName");
		_strTravelDate = receiveIntent.getStringExtra("TravelDate");

		// Left at 0 when the shared list is null or empty; with a count of 0 the loop in
		// selectOwnDetailResult never runs, so the list is never read.
		if (FoundLinesPasses._instance._placeData != null && FoundLinesPasses._instance._placeData.size() != 0)
			iTotalCount = FoundLinesPasses._instance._placeData.size();

		// Load the first page
		values.addAll(selectOwnDetailResult(iStart));
		// From here on iStart is the first index of page 2; onClick relies on iStart pointing past
		// the page on screen.
		iStart += 20;

		_mainLogoLinear = (LinearLayout)findViewById(R.id.Main_Logo_LinearLayout);
		_mainLogoLinear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent chooseIntent = new Intent(FoundLinesRoutes.this,
						MainMenu.class);
				// CLEAR_TOP returns to an existing MainMenu by removing the activities above it,
				// and finish also closes this one.
				chooseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(chooseIntent);
				FoundLinesRoutes.this.finish();
			}
		});
		
		_titleTextView = (TextView)findViewById(R.id.Menu_Found_Lines_Routes);
		// The string resource is formatted with line number, company and travel time, in that
		// order.
		_titleTextView.setText(getString(R.string.str_route_of_line,_strLineNumber,_strCompanyName,_strTravelDate));

		_resultListView = (ListView) findViewById(R.id.found_line_routes_list_view);
		_resultListView.setOnItemClickListener(new DataItemClickListener());
		_resultTextView = (TextView) findViewById(R.id.found_line_routes_no_data_text_view);

		m_lines_adapter = new LinesAdapter(this, R.layout.found_lines_routes_row, values);
		_resultListView.setAdapter(m_lines_adapter);
		m_lines_adapter.notifyDataSetChanged();

		// Page indicator: 20 rows per page, "0 / 0" when nothing was found
		_currentTextView = (TextView) findViewById(R.id.found_line_routes_current_page_text_view);
		_totalTextView = (TextView) findViewById(R.id.found_line_routes_total_page_text_view);

		if (iTotalCount > 0) {
			_resultListView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			_resultListView.setVisibility(View.VISIBLE);
			_resultTextView.setVisibility(View.GONE);
			_currentTextView.setText(Integer.toString(iCurrentPage));
			// Ceiling division: 45 places give 45 / 20 = 2 with remainder 5, so 3 pages; 40 places
			// give exactly 2.
			if (iTotalCount % 20 > 0)
				iTotalPage = (iTotalCount / 20) + 1;
			else
				iTotalPage = (iTotalCount / 20);

			_totalTextView.setText(Integer.toString(iTotalPage));
		} else {
			_resultListView.setVisibility(View.GONE);
			_resultTextView.setVisibility(View.VISIBLE);
			_currentTextView.setText("0");
			_totalTextView.setText("0");
		}

		_prevNavigateImageView = (ImageView) findViewById(R.id.found_lines_routes_prev_icon);
		_prevNavigateImageView.setOnClickListener(this);
		_nextNavigateImageView = (ImageView) findViewById(R.id.found_lines_routes_next_icon);
		_nextNavigateImageView.setOnClickListener(this);

		// Advertisement header
		_headerWebView = (WebView)findViewById(R.id.advertisement_header_image);
		_headerWebView.getSettings().setJavaScriptEnabled(true);
		// A null address leaves the header WebView unloaded and only writes a log line; the footer
		// below behaves the same way.
		_headerUrl = MainMenu._instance.getAdvertiseAddress("FoundLinesRoutes", "1");
		if (_headerUrl != null) {
			_headerWebView.loadUrl(_headerUrl);
			_headerWebView.setWebViewClient(new DataWebViewClient());
		}else {
			Log.d("[ERROR]", "Not Exist URL!");
		}
		// Advertisement footer
		_footerWebView = (WebView)findViewById(R.id.advertisement_footer_image);
		_footerWebView.getSettings().setJavaScriptEnabled(true);
		_footerUrl = MainMenu._instance.getAdvertiseAddress("FoundLinesRoutes", "1");
		if (_footerUrl != null) {
			_footerWebView.loadUrl(_footerUrl);
			_footerWebView.setWebViewClient(new DataWebViewClient());
		}else {
			Log.d("[ERROR]", "Not Exist URL!");
		}
	}

	// Returns up to 20 places starting at iStart
	public ArrayList<LinePlace> selectOwnDetailResult(int iStart) {
		ArrayList<LinePlace> needValues = new ArrayList<LinePlace>();
		// The end index is clamped to the total, so the last page may be short: with 45 places and
		// iStart 40, indices 40 to 44 are taken. If iStart is at or past the total, the result is
		// empty.
		int iEnd = (iStart + 20) > iTotalCount ? iTotalCount : (iStart + 20);
		for (int i = iStart; i < iEnd; i++) {
			needValues.add(FoundLinesPasses._instance._placeData.get(i));
		}
		return needValues;
	}

	public class DataItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// position is relative to the current page, which is also how the adapter indexes its
			// items.
			onDataListItemClick(position);
		}
	}

	/**
	 * Builds a MapPosition intent whose extras carry the tapped place's two coordinate pairs,
	 * taking Y as latitude and X as longitude per the inline notes.
	 */
	public void onDataListItemClick(int position) {
		LinePlace tmpItem = m_lines_adapter.getItem(position);
		m_lines_adapter.notifyDataSetChanged();
		String paramLatitude1 = tmpItem.getY1(); //Lat
		String paramLongitude1 = tmpItem.getX1(); //Lon
		String paramLatitude2 = tmpItem.getY2(); //Lat
		String paramLongitude2 = tmpItem.getX2(); //Lon

		// Show the selected place and the places of the current page on the map
		Intent chooseIntent = new Intent(this, MapPosition.class);
		chooseIntent.putExtra("Latitude1", paramLatitude1);
		chooseIntent.putExtra("Longitude1", paramLongitude1);
		chooseIntent.putExtra("Latitude2", paramLatitude2);
		chooseIntent.putExtra("Longitude2", paramLongitude2);
		// Both static lists on MapPosition are replaced on every tap: mapWalkingPoints holds only
		// the tapped place, and mapValues is rebuilt from values, so only the current page's
		// places are passed, not the whole route.
		MapPosition.mapWalkingPoints = new ArrayList<MapLinePlace>();
		MapLinePlace mpw = new MapLinePlace();
		mpw.setLat1(tmpItem.getY1());
		mpw.setLon1(tmpItem.getX1());
		mpw.setLat2(tmpItem.getY2());
		mpw.setLon2(tmpItem.getX2());
		mpw.setPlaceName(tmpItem.getPlaceName());
		MapPosition.mapWalkingPoints.add(mpw);
		
		MapPosition.mapValues = null;
		//Lat,lon setting
		ArrayList<MapLinePlace> mapplace = new ArrayList<MapLinePlace>();
		for(int j=0;j<values.size();j++){
			MapLinePlace mp = new MapLinePlace();
			mp.setLat1(values.get(j).getY1());
			mp.setLon1(values.get(j).getX1());
			mp.setLat2(values.get(j).getY2());
			mp.setLon2(values.get(j).getX2());
			mp.setPlaceName(values.get(j).getPlaceName());
			mapplace.add(mp);
		}
		// Assigned before startActivity, so the new list is already set when MapPosition is
		// launched.
		MapPosition.mapValues = mapplace;
		startActivity(chooseIntent);
	}

	private class LinesAdapter extends ArrayAdapter<LinePlace> {

		public LinesAdapter(Context context, int textViewResourceId, ArrayList<LinePlace> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused; only a null convertView is inflated.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.found_lines_routes_row, null);
			}

			LinePlace linePlaceFileItem = getItem(position);
			if (linePlaceFileItem != null) {
				// Parity of the position within the current page: odd rows get
				// LINE_FIRST_BACKGROUND_COLOR and even rows get LINE_SECOND_BACKGROUND_COLOR.
				iDecide = position % 2;
				strScheduleTime = linePlaceFileItem.getDepTime();
				// Two steps: getScheduleTime trims the raw value to HH:mm, then getDisplayTime
				// adds the travel time, so a raw ...T00:45:00 with a travel time of 08:30 is shown
				// as 09:15.
				strScheduleTime = getScheduleTime(strScheduleTime);
				strScheduleTime = getDisplayTime(strScheduleTime);
				strScheduleParentPlace = linePlaceFileItem.getParentPlaceName();
				strSchedulePlace = linePlaceFileItem.getPlaceName();

				_scheduleTimeTextView = (TextView) v.findViewById(R.id.found_lines_routes_schedule);
				_schedulePlaceTextView = (TextView) v.findViewById(R.id.found_lines_routes_place);
				_routeRowLinear = (LinearLayout)v.findViewById(R.id.found_lines_routes_row);

				// Alternate the row background color
				if (iDecide != 0) {
					_scheduleTimeTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
					_schedulePlaceTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
					_routeRowLinear.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
				} else {
					_scheduleTimeTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
					_schedulePlaceTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
					_routeRowLinear.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
				}

				_scheduleTimeTextView.setText(strScheduleTime);

				// Shows "parent - place" when the parent name is non-empty and the place name
				// alone otherwise; the text is empty when both are null.
				if (strScheduleParentPlace == null && strSchedulePlace == null)
					_schedulePlaceTextView.setText("");
				else if (strScheduleParentPlace != null && strScheduleParentPlace.length() != 0) {
					_schedulePlaceTextView.setText(strScheduleParentPlace + " - " + strSchedulePlace);
				} else
					_schedulePlaceTextView.setText(strSchedulePlace);
			}
			return v;
		}
	}

	// Page navigation with the previous / next icons
	public void onClick(View v) {
		// Moves one page back, never below page 1, and derives iStart from the page number instead
		// of stepping it: going back from page 3 sets iStart to 20, loads 20 to 39, then leaves
		// iStart at 40 for the next forward step.
		if (v == _prevNavigateImageView) {
			// Going back always leaves a page ahead, so the next icon gets its pressed image.
			_nextNavigateImageView.setImageResource(R.drawable.navi_next_pressed);
			// Control Page
			iDecide = 0;
			if (iCurrentPage > 1)
				iCurrentPage--;
			_currentTextView.setText(Integer.toString(iCurrentPage));

			iStart = iCurrentPage * 20 - 20;
			if (iStart < 0) {
				_prevNavigateImageView.setImageResource(R.drawable.navi_prev_normal);
				iStart += 20;
			} else if (iStart == 0) {
				// Back at the first page, the previous icon shows its normal image.
				_prevNavigateImageView.setImageResource(R.drawable.navi_prev_normal);
				values.clear();
				values.addAll(selectOwnDetailResult(iStart));
				m_lines_adapter.notifyDataSetChanged();
				iStart += 20;
			} else {
				values.clear();
				values.addAll(selectOwnDetailResult(iStart));
				m_lines_adapter.notifyDataSetChanged();
				iStart += 20;
			}

		} else if (v == _nextNavigateImageView) {
			// iStart at or past the total means no page is left to load.
			if (iStart >= iTotalCount)
				return;

			_prevNavigateImageView.setImageResource(R.drawable.navi_prev_pressed);
			iDecide = 0;

			values.clear();
			values.addAll(selectOwnDetailResult(iStart));

			// The counter is capped at iTotalPage.
			if (iCurrentPage < iTotalPage)
				iCurrentPage++;

			iStart += 20;

			// When the step reaches or passes the total, the page just loaded was the last one:
			// the next icon shows its normal image and iStart is pulled back to that page's start.
			// With 45 places, loading page 3 moves iStart from 40 to 60 and back to 40; another
			// tap reloads indices 40 to 44 and the counter stays at 3.
			if (iStart == iTotalCount) {
				_nextNavigateImageView.setImageResource(R.drawable.navi_next_normal);
				iStart -= 20;
			} else if (iStart > iTotalCount) {
				_nextNavigateImageView.setImageResource(R.drawable.navi_next_normal);
				iStart -= 20;
			}
			m_lines_adapter.notifyDataSetChanged();
			_currentTextView.setText(Integer.toString(iCurrentPage));
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt each time the menu is prepared; clearing first keeps items from piling up.
		menu.clear();
		menu.add(0, Constants.MENU_LINE_NUMBER, 0, R.string.main_menu_line_number).setShortcut('1', 'l')
				.setIcon(R.drawable.menubylinename);
		menu.add(0, Constants.MENU_ORIGIN_DESTINATION, 1, R.string.main_menu_origin_destination).setShortcut('2', 'o')
				.setIcon(R.drawable.menubyroute);
		menu.add(0, Constants.MENU_LINES_ADDRESS, 2, R.string.main_menu_line_address).setShortcut('3', 'a')
				.setIcon(R.drawable.menubyplace);
		menu.add(0, Constants.MENU_PHONE_SERVICE, 3, R.string.main_menu_phone_service).setShortcut('4', 'p')
				.setIcon(R.drawable.menucompanies);
		menu.add(0, Constants.MENU_SETTINGS, 4, R.string.main_menu_line_settings).setShortcut('5', 's')
				.setIcon(R.drawable.settings);
		menu.add(0, Constants.MENU_USE_TERMS, 5, R.string.main_menu_use_terms).setShortcut('6', 't')
				.setIcon(R.drawable.menuterms);
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intentLineNumber;
		Intent intentOrigin;
		Intent intentAddress;
		Intent intentPhoneService;
		Intent intentUseTerms;
		Intent intentSettings;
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
		// Returns false for every item, including the handled ones.
		return false;
	}
	
	// Extracts "HH:mm" from a value of the form "...THH:mm:ss..."
	private String getScheduleTime(String basicData) {
		// Expects a 'T' followed by hours, a colon, minutes and another colon, with the first
		// colon of the whole string after the 'T'. For ...T01:45:00 the hour is "01", the
		// remainder "45:00", and the result "01:45".
		int iFirstToken = basicData.indexOf("T");
		int iSecondToken = basicData.indexOf(":");
		String strHour = basicData.substring(iFirstToken + 1, iSecondToken);
		String strFirstToken = basicData.substring(iSecondToken + 1, basicData.length());
		int iThirdToken = strFirstToken.indexOf(":");

		String strMinutes = strFirstToken.substring(0, iThirdToken);

		return strHour + ":" + strMinutes;
	}

	// Adds the relative time ("HH:mm") to the travel time ("HH:mm")
	private String getDisplayTime(String relativeTime) {
		double dThreshold = 60.0;

		String[] strRelativeTime = relativeTime.split(":");
		String[] strDepTime = _strTravelDate.split(":");

		// Hours and minutes are summed separately, e.g. 01:45 plus 08:30 gives 9 hours and 75
		// minutes before the carry.
		double dFirstDisplayTime = Double.parseDouble(strRelativeTime[0]) + Double.parseDouble(strDepTime[0]);
		double dSecondDisplayTime = Double.parseDouble(strRelativeTime[1]) + Double.parseDouble(strDepTime[1]);

		// Minutes of 60 or more carry one hour, so 9 and 75 become 10 and 15; when both inputs
		// have minutes below 60 the sum stays below 120, so one carry suffices.
		if (dSecondDisplayTime >= dThreshold) {
			dFirstDisplayTime += 1;
			dSecondDisplayTime -= dThreshold;
		}

		// Double.toString gives forms like "10.0"; cutting at the last '.' keeps the integer part,
		// and a single digit is zero-padded, so 5.0 becomes "05".
		String strFirstDisplayTime = Double.toString(dFirstDisplayTime);
		strFirstDisplayTime = strFirstDisplayTime.substring(0, strFirstDisplayTime.lastIndexOf("."));
		if (strFirstDisplayTime.length() == 1)
			strFirstDisplayTime = "0" + strFirstDisplayTime;

		String strSecondDisplayTime = Double.toString(dSecondDisplayTime);
		strSecondDisplayTime = strSecondDisplayTime.substring(0, strSecondDisplayTime.lastIndexOf("."));
		if (strSecondDisplayTime.length() == 1)
			strSecondDisplayTime = "0" + strSecondDisplayTime;

		return strFirstDisplayTime + ":" + strSecondDisplayTime;
	}
	
	// WebViewClient
	private class DataWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}		
	}
}
