/*
 * Shows the stops of one bus line and highlights the stop a server reports as next for the
 * device's current position. onCreate takes the stop list from the driving-mode or on-bus screen
 * instance, binds it to a ListView through LinesAdapter, and starts a Timer. Every 20 seconds the
 * Timer posts refresh, which snapshots the position, fetches the next-stop ID over HTTP on a
 * worker thread, and parses the XML with SAX. Back on the UI thread it locates that ID in the
 * list, redraws and scrolls to it. Tapping a row opens MapPosition with that stop's coordinates.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import www.bus.co.il.common.Constants;
import www.bus.co.il.datastructure.LinePlaceByID;
import www.bus.co.il.datastructure.MapLinePlace;
import www.bus.co.il.parser.NextStopParser;

public class FoundDrivingPlacesByID extends Activity implements View.OnClickListener {
	private 	LinearLayout 	_mainLogoLinear 							= null;
	private 	LinearLayout 	_routeRowLinear 							= null;
	private 	LinearLayout 	mPageLinearLayout 							= null;
	private 	TextView 	 	_titleTextView         			= null;
	private 	ListView 	 	_resultListView         		= null;
	private 	TextView 	 	_resultTextView         		= null;
	private 	TextView 		_scheduleTimeTextView			= null;
	private 	TextView 		_schedulePlaceTextView			= null;
	private 	WebView 	 	_headerWebView          		= null; 
	private 	WebView 	 	_footerWebView          		= null; 
	private 	String 			_headerUrl 								= "";
	private 	String 			_footerUrl 								= "";	

	private String 			_strLineNumber 							= "";
	private String 			_strCompanyName 						= "";

	private LinesAdapter m_lines_adapter;
	/**
	 * Refers to the same list object as the opening screen's _placeData, so the rows shown are
	 * that screen's data. It stays the initial empty list when the source list is null.
	 */
	ArrayList<LinePlaceByID> values = new ArrayList<LinePlaceByID>(); 
	/**
	 * Stays 0 unless the source list has items. onCreate uses it to choose between showing the
	 * list and showing the no-data text.
	 */
	private int iTotalCount    = 0;
	/**
	 * Scratch value written by getView for each row: position modulo 2, which picks the
	 * alternating background.
	 */
	private int iDecide    = 0;
	private String          strScheduleParentPlace   = "";
	private String          strSchedulePlace   = "";
	/**
	 * Row index passed to setSelection. It starts at 5 and keeps its last value whenever
	 * findposition finds no matching row.
	 */
	private int scrollto=5;
	public static String mStartPlaceID="";
	public static String mEndPlaceID="";
	/**
	 * Written on the worker thread by getNextStop, and read on the UI thread by findposition and
	 * getView. It starts as the empty string.
	 */
	public String nextStopPlaceID="";
	private Timer nextStopTimer=null;
	public static  String strLineID="";
	/**
	 * The position sent in the query. onCreate and refresh copy it from Constants before each
	 * fetch, so one request uses one consistent latitude/longitude pair.
	 */
	private String myOldLatitude="0.0";
	private String myOldLongitude="0.0";

	/**
	 * This takes a snapshot of the current position first, so the query and the highlight use the
	 * latest fix. It runs on the UI thread; the query runs on a worker thread, and the list work
	 * comes back to the UI thread.
	 */
	Runnable refresh = new Runnable() {
	    public void run() {
			myOldLatitude=Constants.MyCurrentLatitude;
			myOldLongitude=Constants.MyCurrentLongitude;
			new Thread(new Runnable() {
				public void run() {
			    	getNextStop();
			    	runOnUiThread(new Runnable() {
			    		public void run() {
					    	findposition();
					    	m_lines_adapter.notifyDataSetChanged();
					    	_resultListView.setSelection(scrollto);
			    		}
			    	});
				}
			}).start();
	    }
	};

	@Override    
	protected void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.found_lines_routes);
		
		Intent receiveIntent 	= getIntent();
		
		_strLineNumber 			= receiveIntent.getStringExtra("LineNumber");
		_strCompanyName 		= receiveIntent.getStringExtra("CompanyName");
		
		String str="";
		// The boolean extra picks the data source. Only the driving-mode path null-checks its
		// screen instance.
		if(receiveIntent.getBooleanExtra("DrivingMode", false))
		{
		   if(DrivingModeFoundLines._instance._placeData!=null)
		   {
				if(DrivingModeFoundLines._instance._placeData.size()!=0)
				{
		          str="Driving";
		          iTotalCount = DrivingModeFoundLines._instance._placeData.size();
				  
				}
				values = DrivingModeFoundLines._instance._placeData;
				
		   }
		}else{
			// This branch dereferences OnBusStopFoundLines._instance without a null check, so that
			// instance must exist whenever driving mode did not open this screen.
			if(OnBusStopFoundLines._instance._placeData!=null)
		        if(OnBusStopFoundLines._instance._placeData!=null)
				{
		          if(OnBusStopFoundLines._instance._placeData.size()!=0)
				  {	  
		          str="OnBus";
		          iTotalCount = OnBusStopFoundLines._instance._placeData.size();
		          }
			values = OnBusStopFoundLines._instance._placeData;
				}
			
		}  		
		_mainLogoLinear         = (LinearLayout) findViewById(R.id.Main_Logo_LinearLayout);
		_mainLogoLinear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent chooseIntent 	= new Intent(FoundDrivingPlacesByID.this, MainMenu.class);
				chooseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(chooseIntent);
				finish();
			}
		});
		_titleTextView         	= (TextView) findViewById(R.id.Menu_Found_Lines_Routes);
		// str equals "Driving" only in driving mode with a non-empty list. Driving mode with an
		// empty or null list therefore gets the on-bus title.
		if(str=="Driving")
		    _titleTextView.setText(getString(R.string.str_routeline_drivingmode, _strLineNumber, _strCompanyName));
		else
		    _titleTextView.setText(getString(R.string.str_routeline_onbus, _strLineNumber, _strCompanyName));
		_resultListView 			= (ListView) findViewById(R.id.found_line_routes_list_view);
		_resultListView.setOnItemClickListener(new DataItemClickListener());
		
		_resultTextView 			= (TextView) findViewById(R.id.found_line_routes_no_data_text_view);
		
		// Refresh the next stop every 20 seconds
		nextStopTimer = new Timer();
        // The first tick comes 50 ms after scheduling and then every 20000 ms. Each tick only
        // posts refresh to the UI thread, and refresh posts its list work there too; onCreate runs
        // on that thread, so that work cannot run before the adapter below is set.
        nextStopTimer.scheduleAtFixedRate(new onGetNextStopTimerTask(), 50, 20000);
        
		
		myOldLatitude=Constants.MyCurrentLatitude;
		myOldLongitude=Constants.MyCurrentLongitude;

		Log.v("before next stop",scrollto+" place="+nextStopPlaceID);
		// The next stop is fetched on a worker thread, and refresh highlights it and scrolls to it
		// once it comes. findposition must stay after setAdapter because it reads
		// m_lines_adapter.
		refresh.run();

		
		m_lines_adapter = new LinesAdapter(this, R.layout.found_lines_routes_row, values);
		_resultListView.setAdapter(m_lines_adapter);    
		m_lines_adapter.notifyDataSetChanged();
		
		// This uses nextStopPlaceID as it stands, which is still the empty string unless the
		// worker has already stored an ID. In that case scrollto normally stays 5, and refresh
		// repeats these steps once the ID arrives.
		findposition();
		_resultListView.setSelection(scrollto);
		
		mPageLinearLayout 			= (LinearLayout) findViewById(R.id.found_lines_page_linearlayout);
		// The paging row is hidden on this screen in every case.
		mPageLinearLayout.setVisibility(View.GONE);
		
		// iTotalCount is 0 when the source list was null or empty, and then only the no-data text
		// is shown.
		if(iTotalCount > 0)
		{			
			_resultListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			_resultListView.setVisibility(View.VISIBLE);
			_resultTextView.setVisibility(View.GONE);
		}
		else
		{
			_resultListView.setVisibility(View.GONE);
			_resultTextView.setVisibility(View.VISIBLE);
		}
		
		// Both web views load the address returned for "FoundLinesRoutes" and "1". A null address
		// leaves the view unloaded and is only logged.
		_headerWebView 			= (WebView) findViewById(R.id.advertisement_header_image);
		_headerWebView.getSettings().setJavaScriptEnabled(true);
		_headerUrl 				= MainMenu._instance.getAdvertiseAddress("FoundLinesRoutes", "1");
		if(_headerUrl != null)
		{
			_headerWebView.loadUrl(_headerUrl);
			_headerWebView.setWebViewClient(new DataWebViewClient());
		}
		else
		{
			Log.d("[ERROR]", "Not Exist URL!");
		}
		_footerWebView 			= (WebView) findViewById(R.id.advertisement_footer_image);
		_footerWebView.getSettings().setJavaScriptEnabled(true);
		_footerUrl 				= MainMenu._instance.getAdvertiseAddress("FoundLinesRoutes", "1");
		if(_footerUrl != null)
		{
			_footerWebView.loadUrl(_footerUrl);
			_footerWebView.setWebViewClient(new DataWebViewClient());
		}
		else
		{
			Log.d("[ERROR]", "Not Exist URL!");
		}
	}

	@Override
	protected void onDestroy() {
		// The timer thread would keep refreshing this screen after it is gone.
		nextStopTimer.cancel();
		super.onDestroy();
	}

	public class onGetNextStopTimerTask extends TimerTask {
		public void run(){
	        // TimerTask.run executes on the Timer's own thread, so refresh is posted to the UI
	        // thread, which is where it touches the list.
	        runOnUiThread(refresh);
	    }
	}
	
	/**
	 * Builds the request from strLineID and the snapshotted position, parses the response with
	 * NextStopParser, and stores the parsed ID in nextStopPlaceID. It returns true only when that
	 * ID is non-null and non-empty. It blocks on the network, so refresh calls it off the UI
	 * thread.
	 */
	public boolean getNextStop()
	{

		String strAvailableAddress	= "";
		
		// X carries the longitude and Y the latitude, the same pairing as the getX/getY values
		// used for the map. strLineID is static and must already hold the line ID.
		strAvailableAddress 		= "https://api.transit.example/OtobusimCoreApi/Engine.aspx?" + 
										"LoginName=YOUR_LOGIN_NAME&Password=YOUR_PASSWORD&DeviceTID=" + Constants.DeviceTID + 
										"&SoapAction=GetLineNextStopPlace" + 
										"&LineID=" + strLineID +
										"&X=" + myOldLongitude + 
										"&Y=" + myOldLatitude;
		
		NextStopParser placeParser 	= new NextStopParser();
		boolean bRet=false;
       	try
		{
			SAXParserFactory parserFactory 	= SAXParserFactory.newInstance();
			SAXParser  parser 				= parserFactory.newSAXParser();
			XMLReader  xr 					= parser.getXMLReader();
			// Turn off external entities where the parser allows it
			try
			{
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(SAXException ignored)
			{
			}
         	// try-with-resources closes the response stream even when parsing throws.
         	URL url 						= new URL(strAvailableAddress);
         	xr.setContentHandler(placeParser);
         	try (InputStream in = url.openStream()) {
         		xr.parse(new InputSource(in));
         	}
		}
       	catch(Exception e)
       	{
			e.printStackTrace();
			Log.e("TRANSIT.EXAMPLE" , "Exception caught while parsing xml: " + e.getClass());
			return bRet;
		}
       	nextStopPlaceID=placeParser.getNextStopPlaceID();

		Log.v("after next stop",scrollto+" place="+nextStopPlaceID);

       	if(nextStopPlaceID!=null && nextStopPlaceID.length()>0)
       		bRet=true;
		return bRet;
	}
	
	/**
	 * Compares every row's place ID with nextStopPlaceID and does not stop at the first hit, so
	 * with duplicate IDs the last match wins. For example, if rows 2 and 7 both match, scrollto
	 * ends at 7.
	 */
	private void findposition()
	{
		for(int i=0;i<m_lines_adapter.getCount();i++)
		{
		    if(nextStopPlaceID.equals(m_lines_adapter.getItem(i).getPlaceID()))
		    {
		    	scrollto=i;
		    	Log.v("found",""+scrollto);
		    	
		    }
		}
	}
	
	/**
	 * Sends the tapped stop to MapPosition in two ways: as intent extras, and as a single
	 * MapLinePlace placed in MapPosition's static lists. Y values are passed as latitudes and X
	 * values as longitudes.
	 */
	public void onDataListItemClick(int position)
	{
			LinePlaceByID tmpItem = m_lines_adapter.getItem(position);
			System.out.println("Temp item is :" + tmpItem);
			
			m_lines_adapter.notifyDataSetChanged();
			
			String paramLatitude1  			= tmpItem.getY1();
			String paramLongitude1 			= tmpItem.getX1();
			String paramLatitude2	  		= tmpItem.getY2();
			String paramLongitude2 			= tmpItem.getX2();
			tmpItem.getPlaceID();
			String paramLineID	  	= tmpItem.getLineID();
			// Only the line ID is trimmed. The coordinates are passed on exactly as the item holds
			// them.
			paramLineID						= paramLineID.trim();
			Intent chooseIntent 			= new Intent(FoundDrivingPlacesByID.this, MapPosition.class);	
			
			chooseIntent.putExtra("Latitude1", paramLatitude1);
			chooseIntent.putExtra("Longitude1", paramLongitude1);
			chooseIntent.putExtra("Latitude2", paramLatitude2);
			chooseIntent.putExtra("Longitude2", paramLongitude2);
			chooseIntent.putExtra("LineID", paramLineID);

			// Fresh lists replace any left from an earlier tap, so the map receives only this stop
			// and no walking points.
			MapPosition.mapWalkingPoints = new ArrayList<>();
			MapPosition.mapValues = new ArrayList<MapLinePlace>();
			MapLinePlace mp = new  MapLinePlace();
			mp.setLat1(paramLatitude1);
			mp.setLon1(paramLongitude1);
			mp.setLat2(paramLatitude2);
			mp.setLon2(paramLongitude2);
			mp.setPlaceName(tmpItem.getPlaceName());
			MapPosition.mapValues.add(mp);
			startActivity(chooseIntent);
	}

	/**
	 * Returning true after loading the link in the same view keeps every navigation inside the
	 * header or footer view instead of handing it to another app.
	 */
	private class DataWebViewClient extends WebViewClient  
	{   
	    @Override  
	    public boolean shouldOverrideUrlLoading(WebView view, String url)  
	    {  
	    	view.loadUrl(url);  
	    	return true;  
	    }
	}

    @Override
    public void onClick(View v)
    {
    			
    }
	

	/**
	 * Rows are inflated from driving_lines_routes_row. Each row shows the place name, an
	 * alternating or yellow background, and a next-stop label.
	 */
	private class LinesAdapter extends ArrayAdapter<LinePlaceByID> 
	{
		public LinesAdapter(Context context, int textViewResourceId, ArrayList<LinePlaceByID> items) 
		{            
			super(context, textViewResourceId, items);       
		}
		
		@Override        
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;            
			// A recycled row keeps the colours and label visibility it was last given, so each of
			// these is set again below for every position.
			if (v == null) 
			{                
				LayoutInflater vi;
				vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.driving_lines_routes_row, null);            
			}         
			
			LinePlaceByID linePlaceFileItem = getItem(position);     
			if (linePlaceFileItem != null) 
			{                
				// The parity picks the colour: odd positions, such as 3 (3 % 2 = 1), get FIRST,
				// and even positions get SECOND. The next-stop row overrides both with yellow.
				iDecide = position%2;
				strScheduleParentPlace = linePlaceFileItem.getParentPlaceName();
				strSchedulePlace 		= linePlaceFileItem.getPlaceName();

				
				_scheduleTimeTextView	= (TextView) v.findViewById(R.id.driving_lines_routes_schedule);
				_scheduleTimeTextView.setVisibility(View.GONE);
				

				_schedulePlaceTextView	= (TextView) v.findViewById(R.id.driving_lines_routes_place);
				_routeRowLinear 		= (LinearLayout) v.findViewById(R.id.driving_lines_routes_row);

				TextView nextStopTxtView= (TextView) v.findViewById(R.id.driving_lines_next_stop);

				if(linePlaceFileItem.getPlaceID().equals(nextStopPlaceID))
				{
				
					_schedulePlaceTextView.setBackgroundResource(R.color.LINE_YELLOW_BACKGROUND_COLOR);
                    _routeRowLinear.setBackgroundResource(R.color.LINE_YELLOW_BACKGROUND_COLOR);
				
				}
				else
				{
					if(iDecide != 0)
					{
						_schedulePlaceTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
	                    _routeRowLinear.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
					}
					else
					{
						_schedulePlaceTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
						_routeRowLinear.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
					}
				}
				Log.v("on load data",scrollto+"found place="+nextStopPlaceID+" crnt place"+linePlaceFileItem.getPlaceID());
				boolean bIsNextStop=nextStopPlaceID.equals(linePlaceFileItem.getPlaceID());
				// The label is hidden explicitly on other rows. Otherwise a recycled view that
				// once held the next stop would still show it.
				if(bIsNextStop)
				{
					nextStopTxtView.setVisibility(View.VISIBLE);
					nextStopTxtView.setBackgroundResource(R.color.LINE_YELLOW_BACKGROUND_COLOR);
					_schedulePlaceTextView.setBackgroundResource(R.color.LINE_YELLOW_BACKGROUND_COLOR);
					_routeRowLinear.setBackgroundResource(R.color.LINE_YELLOW_BACKGROUND_COLOR);
				}
				else
				{
					nextStopTxtView.setVisibility(View.GONE);
				}
				
				// With parent "Central" and place "Platform 2" the text becomes "Central -
				// Platform 2". An empty or null parent shows just the place name, and text is
				// blank only when both are null.
				if(strScheduleParentPlace == null && strSchedulePlace == null)
				{
					_schedulePlaceTextView.setText("");
				}
				else if(strScheduleParentPlace != null && strScheduleParentPlace.length() != 0)
				{
					_schedulePlaceTextView.setText(strScheduleParentPlace + " - " + strSchedulePlace);
				}
				else
				{
					_schedulePlaceTextView.setText(strSchedulePlace);
				}
			}
			return v;        
		}
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Clearing first keeps the six items from being added again each time the menu is
		// prepared.
		menu.clear();
		menu.add(0, Constants.MENU_LINE_NUMBER, 0, R.string.main_menu_line_number).setShortcut('1', 'l').setIcon(R.drawable.menubylinename);
		menu.add(0, Constants.MENU_ORIGIN_DESTINATION, 1, R.string.main_menu_origin_destination).setShortcut('2', 'o').setIcon(R.drawable.menubyroute);
		menu.add(0, Constants.MENU_LINES_ADDRESS, 2, R.string.main_menu_line_address).setShortcut('3', 'a').setIcon(R.drawable.menubyplace);
		menu.add(0, Constants.MENU_PHONE_SERVICE, 3, R.string.main_menu_phone_service).setShortcut('4', 'p').setIcon(R.drawable.menucompanies);
		menu.add(0, Constants.MENU_SETTINGS, 4, R.string.main_menu_line_settings).setShortcut('5', 's').setIcon(R.drawable.settings);
		menu.add(0, Constants.MENU_USE_TERMS, 5, R.string.main_menu_use_terms).setShortcut('6', 't').setIcon(R.drawable.menuterms);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override    
	public boolean onOptionsItemSelected(MenuItem item) 
	{    
		switch (item.getItemId())
		{        
		case Constants.MENU_LINE_NUMBER:
			Intent intentLineNumber    = new Intent(this, LineNumber.class);
			startActivity(intentLineNumber);            
			break; 
		case Constants.MENU_ORIGIN_DESTINATION:
			Intent intentOrigin    	= new Intent(this, OriginDestination.class);
			startActivity(intentOrigin);            
			break; 
		case Constants.MENU_LINES_ADDRESS:
			Intent intentAddress    = new Intent(this, ByAddress.class);
			startActivity(intentAddress);            
			break;         
		case Constants.MENU_PHONE_SERVICE:
			Intent intentPhoneService    = new Intent(this, PhoneServicesActivity.class);
			startActivity(intentPhoneService);            
			break;
		case Constants.MENU_SETTINGS:
			Intent intentSettings    = new Intent(this, Settings.class);
			startActivity(intentSettings);            
			break;
		case Constants.MENU_USE_TERMS:
			Intent intentUseTerms    = new Intent(this, UseTerms.class);
			startActivity(intentUseTerms);            
			break; 
		default:        
			break;    
		}    
		// Every case, including the handled ones, returns false after starting its activity.
		return false;
	}
	

	/**
	 * Forwards only the tapped position, and onDataListItemClick reads the item from the adapter
	 * at that position.
	 */
	public class DataItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			onDataListItemClick(position);
		}
	}
	

}
