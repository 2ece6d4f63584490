/*
 * Shows the stops of one bus line as a list, taking the rows from
 * PossibleRoutes._instance._placeData and the title text from the LineNumber and CompanyName
 * extras. Each row shows a departure time and a place name. The time is the row's time offset
 * added to mFirstPlaceDepDateTime. Rows whose ID matches mStartPlaceID or mEndPlaceID are painted
 * yellow. Tapping a row fills the static lists of MapPosition and then opens that screen. Header
 * and footer WebViews load an advertisement URL from MainMenu._instance, and the options menu
 * opens the app's other search screens.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import www.bus.co.il.common.Constants;
import www.bus.co.il.datastructure.LinePlaceByID;
import www.bus.co.il.datastructure.MapLinePlace;

/**
 * This Activity shows the route of a line with the schedule of its stops
 * 
 */

public class FoundLinesRoutesByID extends Activity implements OnClickListener{
	
	/**
	 * Built in onCreate over values; onDataListItemClick reads the tapped stop back through
	 * getItem(position).
	 */
	private LinesAdapter m_lines_adapter;

	private LinearLayout	_mainLogoLinear	= null;
	private LinearLayout	_routeRowLinear	= null;
	private LinearLayout mPageLinearLayout = null;

	private TextView _titleTextView	  	= null;
	private ListView _resultListView	= null;
	private TextView _resultTextView	= null;
	private TextView _scheduleTimeTextView = null;
	private TextView _schedulePlaceTextView = null;

	private WebView _headerWebView		= null;
	/**
	 * These static fields are read by every getView call. They must hold the wanted IDs and an
	 * "HH:mm" start time before the list draws, because this class only gives them defaults.
	 */
	public  static String mStartPlaceID = "";
	public  static String mEndPlaceID = "";
	public  static String mFirstPlaceDepDateTime = "00:00";
	/**
	 * Rebuilt on each row tap and handed to MapPosition.mapValues as the same list object.
	 */
	public  ArrayList<MapLinePlace> mapplace = new ArrayList<MapLinePlace>();
	private WebView _footerWebView		= null;
	

	private String  _headerUrl             = "";
	private String  _footerUrl             = "";
	private String	_strLineNumber		  = "";
	private String	_strCompanyName  = "";
	/**
	 * After onCreate, when data exists, this is the same list object as
	 * PossibleRoutes._instance._placeData, because the assignment copies the reference and not the
	 * items.
	 */
	ArrayList<LinePlaceByID> values = new ArrayList<LinePlaceByID>();

	/**
	 * iDecide and the str* fields below are scratch values that getView overwrites for every row,
	 * so they hold only the most recently drawn row.
	 */
	private int iTotalCount = 0;
	private int iDecide = 0;
	private String strScheduleTime = "";
	private String strScheduleParentPlace = "";
	private String strSchedulePlace = "";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.found_lines_routes);

		Intent receiveIntent = getIntent();
		_strLineNumber = receiveIntent.getStringExtra("LineNumber");
		_strCompanyName = receiveIntent.getStringExtra("CompanyName");

		// iTotalCount stays 0 and values stays empty when the data is null or empty, which shows
		// the no-data text instead of the list.
		if(PossibleRoutes._instance._placeData != null
				&& PossibleRoutes._instance._placeData.size() != 0)
		{
			iTotalCount = PossibleRoutes._instance._placeData.size();
			values = PossibleRoutes._instance._placeData;
		}



		_mainLogoLinear	= (LinearLayout) findViewById(R.id.Main_Logo_LinearLayout);
		_mainLogoLinear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent chooseIntent = new Intent(FoundLinesRoutesByID.this, MainMenu.class);
				// CLEAR_TOP finishes the activities above MainMenu if it is already in the stack,
				// and finish() also removes this screen.
				chooseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(chooseIntent);
				finish();
			}
		});
		

		_titleTextView = (TextView) findViewById(R.id.Menu_Found_Lines_Routes);
		_titleTextView.setText(getString(R.string.str_route_of_line_byid, _strLineNumber, _strCompanyName));
		
		
		_resultListView = (ListView) findViewById(R.id.found_line_routes_list_view);
		_resultListView.setOnItemClickListener(new DataItemClickListener());	//Listener for clicks on the stops of the route
		_resultTextView = (TextView) findViewById(R.id.found_line_routes_no_data_text_view);
		

		// With no data the adapter wraps an empty list, so the list simply has no rows.
		m_lines_adapter = new LinesAdapter(FoundLinesRoutesByID.this, R.layout.found_lines_routes_row, values);
		_resultListView.setAdapter(m_lines_adapter);
		m_lines_adapter.notifyDataSetChanged();

		mPageLinearLayout = (LinearLayout) findViewById(R.id.found_lines_page_linearlayout);
		mPageLinearLayout.setVisibility(View.GONE);
		
		// The list fills the parent only when there are stops; otherwise the no-data text takes
		// its place.
		if (iTotalCount > 0) {
			_resultListView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			_resultListView.setVisibility(View.VISIBLE);
			_resultTextView.setVisibility(View.GONE);
			
		} else {
			_resultListView.setVisibility(View.GONE);
			_resultTextView.setVisibility(View.VISIBLE);
		}


		_headerWebView = (WebView) findViewById(R.id.advertisement_header_image);
		_headerWebView.getSettings().setJavaScriptEnabled(true);

		// The header and footer both ask for the same key pair ("FoundLinesRoutes", "1"), so they
		// load the same address. A null address leaves that WebView blank and is only logged.
		_headerUrl = MainMenu._instance.getAdvertiseAddress("FoundLinesRoutes", "1");
		if (_headerUrl != null) {
			_headerWebView.loadUrl(_headerUrl);
			_headerWebView.setWebViewClient(new DataWebViewClient());
		} else {
			Log.d("[ERROR]", "Not Exist URL!");
		}
		
		_footerWebView = (WebView) findViewById(R.id.advertisement_footer_image);
		_footerWebView.getSettings().setJavaScriptEnabled(true);

		_footerUrl = MainMenu._instance.getAdvertiseAddress("FoundLinesRoutes", "1");
		if (_footerUrl != null) {
			_footerWebView.loadUrl(_footerUrl);
			_footerWebView.setWebViewClient(new DataWebViewClient());
		} else {
			Log.d("[ERROR]", "Not Exist URL!");
		}

	}

	/**
	 * Forwards the tapped row position to onDataListItemClick.
	 */
	public class DataItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onDataListItemClick(position);
		}
	}

	public void onClick(View v) {

	}

	/**
	 * This function handles the data list event when click on it.
	 * 
	 * @param
	 *  position	The position of the stop in result list view
	 *  
	 * @return
	 *  void
	 */
	public void onDataListItemClick(int position) {
		LinePlaceByID tmpItem = m_lines_adapter.getItem(position);

		m_lines_adapter.notifyDataSetChanged();
		// The Y getters feed the latitude extras and the X getters feed the longitude extras; each
		// stop carries two coordinate pairs.
		String paramLatitude1	= tmpItem.getY1();
		String paramLongitude1	= tmpItem.getX1();
		String paramLatitude2	= tmpItem.getY2();
		String paramLongitude2	= tmpItem.getX2();

		Intent chooseIntent = new Intent(FoundLinesRoutesByID.this, MapPosition.class);

		chooseIntent.putExtra("Latitude1", paramLatitude1);
		chooseIntent.putExtra("Longitude1", paramLongitude1);
		chooseIntent.putExtra("Latitude2", paramLatitude2);
		chooseIntent.putExtra("Longitude2", paramLongitude2);
        
        // The map screen reads these static lists when it starts, so they are filled before
        // startActivity. The clicked stop is also the walking point the map centres on.
        MapPosition.mapValues = null;
        MapPosition.mapWalkingPoints = new ArrayList<MapLinePlace>();
        mapplace = new ArrayList<MapLinePlace>();
        // Walks values, which is the same list the adapter shows. For example, with 5 stops and a
        // tap on position 2, mapValues gets 5 entries and mapWalkingPoints gets exactly one, the
        // third stop.
        for(int j = 0; j < values.size(); j ++)
        {
	        MapLinePlace mp = new MapLinePlace();
	    	mp.setLat1(values.get(j).getY1());
	    	mp.setLon1(values.get(j).getX1());
	        mp.setLat2(values.get(j).getY2());
	    	mp.setLon2(values.get(j).getX2());
	    	mp.setPlaceName(values.get(j).getPlaceName());
	       	mapplace.add(mp);
	       	if(j == position) MapPosition.mapWalkingPoints.add(mp);
        }
        // The freshly made list is replaced on the next line at once, so mapValues ends up as the
        // mapplace object itself.
        MapPosition.mapValues = new ArrayList<MapLinePlace>();
        MapPosition.mapValues = mapplace;
		startActivity(chooseIntent);
	}

	/**
	 * This class implements a WebViewClient that keeps links inside the WebView
	 */
	private class DataWebViewClient extends WebViewClient {
		/**
		 * Loading the URL here and returning true keeps link clicks inside the ad WebView rather
		 * than handing them to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		        view.loadUrl(url);  
		        return true;  
		    }  
	}

	private class LinesAdapter extends ArrayAdapter<LinePlaceByID> {
		public LinesAdapter(Context context, int textViewResourceId,
				ArrayList<LinePlaceByID> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused; a new one is inflated only when the ListView has none
			// to give.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.found_lines_routes_row, null);
			}
			LinePlaceByID linePlaceFileItem = getItem(position);
			if (linePlaceFileItem != null) {

				// position % 2 alternates the stripes: even rows get the SECOND color and odd rows
				// the FIRST color, unless the row is the start or end stop.
				iDecide = position % 2;
				// The time goes through two steps. A raw value such as "T00:25:00" becomes "00:25"
				// in getScheduleTime, then getDepTime adds it to a start of "08:50", which gives
				// "9:15".
				strScheduleTime = linePlaceFileItem.getDepTime();
				strScheduleTime = getScheduleTime(strScheduleTime);
				strScheduleTime = getDepTime(strScheduleTime);

				strScheduleParentPlace = linePlaceFileItem.getParentPlaceName();
				strSchedulePlace = linePlaceFileItem.getPlaceName();

				_scheduleTimeTextView = (TextView) v.findViewById(R.id.found_lines_routes_schedule);
				_schedulePlaceTextView = (TextView) v.findViewById(R.id.found_lines_routes_place);
				_routeRowLinear = (LinearLayout)v.findViewById(R.id.found_lines_routes_row);

				// Start and end stops are painted yellow whatever their parity. getPlaceID must
				// not be null, because equals is called on it.
				if(!(linePlaceFileItem.getPlaceID().equals(mStartPlaceID))
						&& !(linePlaceFileItem.getPlaceID().equals(mEndPlaceID)))
				{
					if(iDecide != 0)
					{
						_scheduleTimeTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
						_schedulePlaceTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
						_routeRowLinear.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
					}
					else
					{
						_scheduleTimeTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
						_schedulePlaceTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
						_routeRowLinear.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
					}
				}
				else
				{
					_scheduleTimeTextView.setBackgroundResource(R.color.LINE_YELLOW_BACKGROUND_COLOR);
					_schedulePlaceTextView.setBackgroundResource(R.color.LINE_YELLOW_BACKGROUND_COLOR);
					_routeRowLinear.setBackgroundResource(R.color.LINE_YELLOW_BACKGROUND_COLOR);
				}

				_scheduleTimeTextView.setText(strScheduleTime);

				// When both names are null the row is blank. When the parent name is non-empty it
				// is shown as "parent - place". Otherwise only the place name is shown.
				if(strScheduleParentPlace == null
						&& strSchedulePlace == null)
				{
					_schedulePlaceTextView.setText("");
				}
				else if(strScheduleParentPlace != null
							&& strScheduleParentPlace.length() != 0)
				{
					_schedulePlaceTextView.setText(strScheduleParentPlace
							+" - "+strSchedulePlace);
				}
				else
				{
					_schedulePlaceTextView.setText(strSchedulePlace);
				}
			}

			return v;
		}
	}
	
	//This function returns schedule time from the DateTime
	private String getScheduleTime(String basicData )
	{
		// The hour is the text between the first "T" and the first ":", and the minutes are the
		// text up to the next ":". For example, "T07:05:00" gives hour "07" and rest "05:00", so
		// the result is "07:05". The input needs at least two colons, or substring gets -1 and
		// throws.
		int iFirstToken = basicData.indexOf("T");
		int iSecondToken = basicData.indexOf(":");

		String strHour = basicData.substring(iFirstToken + 1, iSecondToken);

		String strFirstToken = basicData.substring(iSecondToken + 1, basicData.length());

		int iThirdToken = strFirstToken.indexOf(":");

		String strMinutes = strFirstToken.substring(0, iThirdToken);

		return strHour+":"+strMinutes;
	}

	//This function adds the given time offset to the departure time of the first place
	private String getDepTime(String takeTime)
	{
		// Both strings must have two-digit hours and minutes at fixed positions 0-2 and 3-5. For
		// example, "23:50" plus "00:25" gives hour 23 and minutes 75. Then the hour becomes (23 +
		// 1) % 24 = 0 and the minutes 15, so the result is "0:15". The hour is never zero-padded,
		// but the minutes are.
		int iHour = Integer.parseInt(mFirstPlaceDepDateTime.substring(0, 2)) + Integer.parseInt(takeTime.substring(0, 2));
		int iMinutes = Integer.parseInt(mFirstPlaceDepDateTime.substring(3, 5)) + Integer.parseInt(takeTime.substring(3, 5));
		iHour = (iHour + iMinutes / 60) % 24;
		iMinutes = iMinutes % 60;
		String depTime;
		if(iMinutes < 10)
		{
			depTime = iHour +":0"+ iMinutes; 
		}
		else
		{
			depTime = iHour +":"+ iMinutes;
		}

		return depTime;
	}
	
	/*Start option menu*/

	/**
	 * This function initializes menu
	 * 
	 * @param
	 *  menu	The menu object
	 *  
	 * @return
	 *  true when no problem, otherwise false
	 */
	public boolean onPrepareOptionsMenu(Menu menu)
	{

		// onPrepareOptionsMenu runs each time the menu is shown, so clearing first keeps the six
		// items from being added again.
		menu.clear();

		// The fourth argument of each add sets the display order, from 0 to 5.
		menu.add(0, Constants.MENU_LINE_NUMBER, 0, R.string.main_menu_line_number)
		.setShortcut('1', 'l').setIcon(R.drawable.menubylinename);
		menu.add(0, Constants.MENU_ORIGIN_DESTINATION, 1, R.string.main_menu_origin_destination)
		.setShortcut('2', 'o').setIcon(R.drawable.menubyroute);
		menu.add(0, Constants.MENU_LINES_ADDRESS, 2, R.string.main_menu_line_address)
		.setShortcut('3', 'a').setIcon(R.drawable.menubyplace);
		menu.add(0, Constants.MENU_PHONE_SERVICE, 3, R.string.main_menu_phone_service)
				.setShortcut('4', 'p').setIcon(R.drawable.menucompanies);
		menu.add(0, Constants.MENU_SETTINGS, 4, R.string.main_menu_line_settings)
				.setShortcut('5', 's').setIcon(R.drawable.settings);
		menu.add(0, Constants.MENU_USE_TERMS, 5, R.string.main_menu_use_terms)
		.setShortcut('6', 't').setIcon(R.drawable.menuterms);

		return super.onPrepareOptionsMenu(menu);

	
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intentLineNumber = null;
		Intent intentOrigin		= null;
		Intent intentAddress	= null;
		Intent intentUseTerms   = null; 
		Intent intentPhoneService = null;
		Intent intentSettings = null;

		// Each case opens its screen on top of this one without finishing it; ids that match no
		// case do nothing.
		switch (item.getItemId())
		{

		case Constants.MENU_LINE_NUMBER:
			intentLineNumber = new Intent(this, LineNumber.class);
			startActivity(intentLineNumber );

			break;

		case Constants.MENU_ORIGIN_DESTINATION:
			intentOrigin	 = new Intent(this, OriginDestination.class);
			startActivity(intentOrigin );

			break;

		case Constants.MENU_LINES_ADDRESS:
			intentAddress	 = new Intent(this, ByAddress.class);
			startActivity(intentAddress );

			break;

		case Constants.MENU_PHONE_SERVICE:

			intentPhoneService	 = new Intent(this, PhoneServicesActivity.class);
			startActivity(intentPhoneService );

			break;

		case Constants.MENU_SETTINGS:

			intentSettings	 = new Intent(this, Settings.class);
			startActivity(intentSettings );

			break;

		case Constants.MENU_USE_TERMS:

			intentUseTerms    = new Intent(this, UseTerms.class);
			startActivity(intentUseTerms );
			break;

		}

		// Returns false for every item, including those handled above.
		return false;
	}
	/*End option menu*/
}
