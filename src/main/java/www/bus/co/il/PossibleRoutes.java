/*
 * Shows the route legs already parsed by RouteParser as a list, 20 per page, with legs that share
 * a route ID grouped under one background colour. onCreate puts the first page into values, the
 * list behind RouteAdapter, and onClick moves iStart to refill that list from the prev and next
 * icons. getView renders each leg and fetches the leg's next online bus time from the transit
 * service on a worker thread, showing it in the row when it comes. Tapping a row loads the
 * line's places on a worker thread and opens FoundLinesRoutesByID. Tapping a walk strip loads
 * place positions and line places on a worker thread, hands them to MapPosition through its
 * static lists, and opens MapPosition.
 */
package www.bus.co.il;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import www.bus.co.il.common.Constants;
import www.bus.co.il.datastructure.LineNextBus;
import www.bus.co.il.datastructure.LinePlaceByID;
import www.bus.co.il.datastructure.MapLinePlace;
import www.bus.co.il.datastructure.PlacePosition;
import www.bus.co.il.datastructure.Route;
import www.bus.co.il.parser.LineNextBusParser;
import www.bus.co.il.parser.LinePlaceParserByID;
import www.bus.co.il.parser.PlacePositionParser;
import www.bus.co.il.parser.RouteParser;

public class PossibleRoutes extends ActivityEx implements OnClickListener,  CallBack{
 
	
	/**
	 * Set to the newest instance in onCreate, so other code can reach this activity statically;
	 * nothing here clears it.
	 */
	public static PossibleRoutes _instance;
	private ImageView _prevNavigateImageView = null;
	private ImageView _nextNavigateImageView = null;
	
	/**
	 * Progress dialog shown while a row tap fetches line places; it is created once per instance
	 * and reused for every tap.
	 */
	private ProgressDialog LoadingDialog = null;
	/**
	 * Set by the back key while the dialog is up. The worker thread in onDataListItemClick reads
	 * it after its fetch to decide whether to skip navigation, and resets it to false on both
	 * paths.
	 */
	private volatile boolean bIsSearchStop = false;
	private WebView _headerWebView = null;
	private WebView _footerWebView = null;
	
	/**
	 * Advertisement URLs returned by MainMenu; a null value means that view loads nothing.
	 */
	private String _headerUrl = "";
	private String _footerUrl = "";
	

	private ListView _resultListView = null;
	
	/**
	 * Adapter for the current page. It is built over values, so changes to that list appear after
	 * notifyDataSetChanged.
	 */
	private RouteAdapter m_lines_adapter;
	/**
	 * Routes of the current page only, at most 20; cleared and refilled from
	 * RouteParser.getRoutes() on every page change.
	 */
	private ArrayList<Route> values = new ArrayList<Route>();
	/**
	 * Next-bus results of the latest getNextBusOnline call. It is overwritten for every row
	 * getView binds, so it holds the answer for the row fetched last.
	 */
	public ArrayList<LineNextBus> mlinesData=null;
	/**
	 * Positions from the latest getPlacesPositions call; the walk strip handlers turn them into
	 * MapPosition walking points.
	 */
	public ArrayList<PlacePosition> placeValues=null;
	public  ArrayList<MapLinePlace> MapPlaces=new ArrayList<MapLinePlace>();

	/**
	 * Colour band toggle that persists between getView calls. It flips each time a row's route ID
	 * differs from the row above, and a non-zero value picks the first background colour.
	 */
	public int iColorNumber = 0;
	/**
	 * Row texts that getView builds and writes into the row's views in the same call.
	 */
	public String strLinePlace="";
	public String strNextBusTime="";
	public String strStartPlace = "";
	public String currentLocationParam="";
	public String arealLineParam="";
	public String strEndPlace = "";
	public String walkDistance = "";
	/**
	 * Line name, operator name and departure time of the tapped row, captured on the UI thread
	 * before the worker starts and sent as extras to FoundLinesRoutesByID.
	 */
	public String parmLineName = "";
	public String parmCompanyName = "";
	public String parmDepTime = "";
	
	
	/**
	 * Clickable walk strips of the row most recently bound in getView; reassigned on every call.
	 */
	private LinearLayout walkLinear;
	private LinearLayout afterwalkLinear;
	/** Called when the activity is first created. */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the title and the origin and destination values from the launching intent, shows
		// the first page of parsed routes and loads the two advertisement views. The route count
		// is set before selectOwnDetailResult runs, because that method clamps to iTotalCount. If
		// RouteParser.getRoutes() is null the count stays 0, the page stays empty and the no-data
		// text is shown instead of the list.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.possibleroutes);
		_instance = this;
		
		if (LoadingDialog == null) {
			LoadingDialog = new ProgressDialog(this);
		}
		
		LoadingDialog.setMessage(getResources().getText(R.string.txt_fetching_keywords));
		// Back while loading cancels the dialog and flags the search as stopped, so the finished
		// fetch does not open the next screen. Returning false lets the dialog process the key as
		// well.
		LoadingDialog.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					LoadingDialog.cancel();
					bIsSearchStop = true;
				}
				return false;
			}
		});	
		
		Intent receiveIntent = getIntent();
		TextView titleTextView = (TextView)findViewById(R.id.Menu_Possibleroutes_Title);
		titleTextView.setText(receiveIntent.getStringExtra("PossibleRoute"));
		origin=receiveIntent.getStringExtra("Origin");
		destination=receiveIntent.getStringExtra("Destination");
		Log.v("Originl","kkkkkkkk"+origin);
		Log.v("destination",""+destination);
		_resultListView = (ListView)findViewById(R.id.possibleroutes_list_view);
		_resultListView.setOnItemClickListener(new DataItemClickListener());
		_resultTextView = (TextView)findViewById(R.id.possibleroutes_no_data_text_view);
		
		// The adapter shares the values list, so the first page added below reaches it without
		// building a new adapter.
		m_lines_adapter = new RouteAdapter(this, R.layout.possible_routes_row, values);
		_resultListView.setAdapter(m_lines_adapter);
		m_lines_adapter.notifyDataSetChanged();
		
		_currentTextView = (TextView)findViewById(R.id.possibleroutes_current_page_text_view);
		_totalTextView = (TextView)findViewById(R.id.possibleroutes_total_page_text_view);
		
		if (RouteParser.getRoutes() != null) {
			if (RouteParser.getRoutes().size() == 0) {
				iTotalCount = 0;
			} else {
				iTotalCount = RouteParser.getRoutes().size();
			}
		}
		// The first page is routes 0..19, or fewer if iTotalCount is smaller. iStart then holds
		// 20, the start of the following page.
		values.addAll(selectOwnDetailResult(iStart));
		iStart+=20;
		if (iTotalCount > 0) {
			_resultListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			_resultListView.setVisibility(View.VISIBLE);
			_resultTextView.setVisibility(View.GONE);
			
			_currentTextView.setText(Integer.toString(iCurrentPage));
			// The page count rounds up: 45 routes give 45 % 20 = 5, so 45 / 20 + 1 = 3 pages,
			// while 40 routes give exactly 2.
			if (iTotalCount % 20 > 0) {
				iTotalPage = (iTotalCount / 20) + 1;
			} else {
				iTotalPage = iTotalCount / 20;
			}
			_totalTextView.setText(Integer.toString(iTotalPage));
		} else {
			_resultListView.setVisibility(View.GONE);
			_resultTextView.setVisibility(View.VISIBLE);
			
			_currentTextView.setText("0");
			_totalTextView.setText("0");
		}
		
		_prevNavigateImageView = (ImageView)findViewById(R.id.possibleroutes_prev_icon);
		_prevNavigateImageView.setOnClickListener(this);
		
		_nextNavigateImageView = (ImageView)findViewById(R.id.possibleroutes_next_icon);
		_nextNavigateImageView.setOnClickListener(this);
		
		_headerWebView = (WebView)findViewById(R.id.advertisement_header_image);
		_headerWebView.getSettings().setJavaScriptEnabled(true);
		// Dereferences MainMenu._instance, so that activity must already exist. Header and footer
		// request the same advertisement slot.
		_headerUrl = MainMenu._instance.getAdvertiseAddress("FoundLinesPasses", "1");
		if (null != _headerUrl)  {
			_headerWebView.loadUrl(_headerUrl);
			_headerWebView.setWebViewClient(new DataWebViewClient());
		} else {
			// not displayed advertisement.
			Log.d("[ERROR]",	"Not Exist URL!");
		}
		
		_footerWebView = (WebView)findViewById(R.id.advertisement_footer_image);
		_footerWebView.getSettings().setJavaScriptEnabled(true);
		_footerUrl = MainMenu._instance.getAdvertiseAddress("FoundLinesPasses", "1");
		if (null != _footerUrl)  {
			_footerWebView.loadUrl(_footerUrl);
			_footerWebView.setWebViewClient(new DataWebViewClient());
		}
		
		super.initAdvertisementViews();
	}
	
	/**
	 * Forwards the tapped list position, which indexes the current page in values, to
	 * onDataListItemClick.
	 */
	public class DataItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onDataListItemClick(position);
		}
	}
	
	/**
	 * Keeps link taps inside the advertisement view by loading the URL there and returning true.
	 */
	private class DataWebViewClient extends WebViewClient {	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	/**
	 * Before-walk duration in milliseconds and its formatted text for the row last bound in
	 * getView. Each getView call recomputes both before the row uses them.
	 */
	long resultMilliSecond;
	String resultWalkTime;
	
	/**
	 * Captures the tapped route's fields on the UI thread and shows the dialog. It then fetches
	 * the line's places on a new thread through getRoute, which fills _placeData. Unless back was
	 * pressed in the meantime, it returns to the UI thread to dismiss the dialog and start
	 * FoundLinesRoutesByID.
	 */
	public void onDataListItemClick(int position) {
		final Route tmpItem = m_lines_adapter.getItem(position);
		m_lines_adapter.notifyDataSetChanged();
		// The request URL is built here from the line ID; only the network read runs on the
		// worker.
		final String strAvailableAddress = getAvailableAddressForRoute(tmpItem.getLineID());
		
		parmCompanyName = tmpItem.getLineOperatingCompanyName();
		parmLineName = tmpItem.getLineName();
		parmDepTime = tmpItem.getDepDateTime();
		 walkDistance = tmpItem.getBeforeWalkTime();
		System.out.println("Walk distance is:........"+walkDistance);		
		
		LoadingDialog.show();
		new Thread(new Runnable(){
			public void run() {
				try{
					Thread.sleep(10);
					// Exceptions are only printed, so after a failed fetch the flow still
					// continues to the navigation step.
					getRoute(strAvailableAddress);
				}catch(Exception e) {
					e.printStackTrace();
				}
				
				// A stopped search only clears the flag, because the key listener has already
				// cancelled the dialog.
				if (bIsSearchStop == true) {
					bIsSearchStop = false;
				}
				else
				{
					runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.dismiss();
							Intent chooseIntent = new Intent(PossibleRoutes.this, FoundLinesRoutesByID.class);
							chooseIntent.putExtra("LineNumber", parmLineName);	
							 chooseIntent.putExtra("CompanyName", parmCompanyName);
							chooseIntent.putExtra("TravelDate", parmDepTime);
							
							// The start and end place IDs and the first place's HH:MM go into
							// FoundLinesRoutesByID's static fields. They are assigned before
							// startActivity.
							FoundLinesRoutesByID.mStartPlaceID = tmpItem.getStartPlaceID();
							FoundLinesRoutesByID.mEndPlaceID = tmpItem.getEndPlaceID();
							FoundLinesRoutesByID.mFirstPlaceDepDateTime = getScheduleTime(tmpItem.getFirstPlaceDepDateTime());
							startActivity(chooseIntent);
							bIsSearchStop = false;
						}
					});
				}
			} // end of run
		}).start();
	}
	
	/**
	 * Line places from the latest getRoute call; the map handlers read element 0 for the intent
	 * extras and copy every element for the map.
	 */
	public ArrayList<LinePlaceByID> _placeData = null;
	/**
	 * Downloads the XML at strURL on the calling thread and parses it with a LinePlaceParserByID
	 * handler. Errors are logged and swallowed. _placeData is assigned from
	 * LinePlaceParserByID.getLinePlaces() even after a failure, so it then holds whatever that
	 * static getter returns.
	 */
	private void getRoute(String strURL) throws MalformedURLException, IOException {
		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			URL url;
			url = new URL(strURL);
			
			Log.v("TRANSIT.EXAMPLE", "URL is "+url.toString());
			
			LinePlaceParserByID placeParser = new LinePlaceParserByID();
			reader.setContentHandler(placeParser);
			reader.parse(new InputSource(url.openStream()));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TRANSIT.EXAMPLE", "Exception caught while parsing xml: "+String.valueOf(e.getClass()));
		}
		_placeData = LinePlaceParserByID.getLinePlaces();
	}
	
	/**
	 * Wraps getNextBusOnline so callers need not handle its checked exceptions; the answer arrives
	 * in mlinesData, not as a return value.
	 */
	private void getBusTime(String LineList) {
		
		
		try {
			getNextBusOnline(LineList);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		
		
	}

	
	
	
	/**
	 * Requests GetOnlineNextBusTime for the IDs in LineList and parses the reply with
	 * LineNextBusParser. It then reads that parser's static getLines() into mlinesData. As in
	 * getRoute, failures are only logged and mlinesData is still assigned afterwards.
	 */
	private void getNextBusOnline(String LineList) throws MalformedURLException, IOException {
		
		try {
			String strAvailableAddress = "";
			
			// The query carries the device and language IDs from Constants. LineList is appended
			// as given, for example a line ID and a start place ID joined by a comma.
			strAvailableAddress = "https://transit.example/CoreApi/Engine.aspx?LoginName=LOGIN_PLACEHOLDER&Password=PASSWORD_PLACEHOLDER&DeviceTID="+Constants.DeviceTID+"&SoapAction=GetOnlineNextBusTime&LinesList="+LineList+"&LanguageID="+Constants.LanguageID;
			System.out.println("getNextBusonLine url:"+ strAvailableAddress);
					
				SAXParserFactory parserFactory = SAXParserFactory.newInstance();
				SAXParser parser = parserFactory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				URL url;
				
					url = new URL(strAvailableAddress);
				
				
				Log.v("TRANSIT.EXAMPLE", "URL is "+url.toString());
				System.out.println("URL is:"+url);
				LineNextBusParser lineParser = new LineNextBusParser();
				reader.setContentHandler(lineParser);
				reader.parse(new InputSource(url.openStream()));
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TRANSIT.EXAMPLE", "Exception caught while parsing xml: "+String.valueOf(e.getClass()));
		}
		mlinesData = LineNextBusParser.getLines();
	
	}

	
	
	private TextView _currentTextView = null;
	private TextView _totalTextView = null;
	
	private TextView _resultTextView = null;
	/**
	 * Paging state. iTotalCount is the number of parsed routes, iTotalPage the number of 20-route
	 * pages and iCurrentPage the 1-based page shown. iStart is the start of the page after it.
	 */
	private int iTotalPage = 0;
	private int iTotalCount = 0;
	private int iCurrentPage = 1;
	private int iStart = 0;
	/**
	 * Reset to 0 on each page change.
	 */
	public int iDecide;
	
	/**
	 * Returns a new list holding the routes from index iStart up to 20 further, stopping at
	 * iTotalCount. With 45 routes and iStart 40, i runs over 40..44 and five routes come back.
	 * With iStart at or past iTotalCount the loop never runs and the list is empty.
	 */
	public ArrayList<Route> selectOwnDetailResult(int iStart) {
		ArrayList<Route> needValues = new ArrayList<Route>();
		int iEnd = iStart + 20;
		if (iEnd > iTotalCount) {
			iEnd = iTotalCount;
		}
		for (int i = iStart; i < iEnd; i++) {
			needValues.add(RouteParser.getRoutes().get(i));
		}
		return needValues;
	}
	/**
	 * Views of the row most recently bound in getView; getView reassigns them from each row before
	 * colouring and filling them.
	 */
	public TextView _walkSection;
	public TextView _afterwalkSection;
	public TextView _walkSectionLocation;
	public TextView _walkSectionArealLine;
	public TextView _afterwalkSectionLocation;
	public TextView _afterwalkSectionArealLine;
	public TextView _linePlaceTextView;
	public TextView _startPlaceTextView;
	public TextView _endPlaceTextView;
	public TextView _nextBusTextView;
	public TextView _walkBeforeTextView;
	
	/**
	 * Cuts HH:MM out of a date-time string: the hours are the text between 'T' and the first ':',
	 * and the minutes run up to the next ':'. A value ending in T14:35:00 gives "14:35". Without a
	 * 'T' the hours start at index 0. Substring failures are swallowed and leave that part null,
	 * which concatenates as "null".
	 */
	private String getScheduleTime(String basicData) {
			String strHour = null;
			String strMinutes = null;
	
			int iFirstToken = basicData.indexOf("T");
			int iSecondToken = basicData.indexOf(":");
	
			try {
				strHour = basicData.substring(iFirstToken + 1, iSecondToken);
				
				String strFirstToken = basicData.substring(iSecondToken + 1, basicData.length());
				int iThirdToken = strFirstToken.indexOf(":");

				strMinutes = strFirstToken.substring(0, iThirdToken);
			} catch (Exception e) {
				// pass through
			}
			
			return strHour + ":" + strMinutes;
	}
	
	
	/**
	 * Binds each Route of the current page to a possible_routes_row. Consecutive rows with the
	 * same route ID form one route: the first row shows the route number, later rows hide it, and
	 * iColorNumber gives the whole route one background.
	 */
	private class RouteAdapter extends ArrayAdapter<Route> {
		
		private CallBack callBack;
		public RouteAdapter(Context context, int textViewResourceId, ArrayList<Route> items) {
			super(context, textViewResourceId, items);
		}
		
		/**
		 * Reuses convertView when one is given, otherwise inflates a row. It computes the walk and
		 * place texts, starts the fetch of the next online bus time for the leg on a worker thread,
		 * wires the before-walk and after-walk strip handlers, then colours and fills the views.
		 * The if branch handles a row that continues the route above; the else branch handles a
		 * row that starts a route.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.possible_routes_row, null);
			}
			// Items come from values, so position is relative to the current page.
			final Route linePlaceFileItem = getItem(position);
			
			boolean bExistRoute = false;
			
			if (linePlaceFileItem != null) {
				
				// Position 0 always starts a route and does not flip the colour. Later rows
				// compare their route ID with the previous item on the page.
				if (position > 0) {
					Route prevLinePlaceFileItem = getItem(position - 1);
					
					if (prevLinePlaceFileItem.getRouteID().equals(linePlaceFileItem.getRouteID())) {
						bExistRoute = true;
					} else {
						// Each route boundary flips the band. With route IDs A, A, B bound in
						// order, the third row gets the other colour than the first two.
						if (iColorNumber == 0)
							iColorNumber = 1;
						else
							iColorNumber = 0;
					}
				}
				// This local shadows the field of the same name, and the row's next-bus text is
				// taken from the local.
				String strNextBusTime = "";
				if(bExistRoute){
					 // Continuation row: builds the line and operator text and the walk texts
					 // before and after this leg. A zero duration gives an empty walk text.
					 strLinePlace = getString(R.string.str_lineplace, linePlaceFileItem.getLineName(), linePlaceFileItem.getLineOperatingCompanyName());
					currentLocationParam="";
					String beforeTimeObject=linePlaceFileItem.getBeforeWalkTime();
					String afterTimeObject=linePlaceFileItem.getAfterWalkTime();
					// setTimeFormatMilli turns the HH:MM:SS part into milliseconds and walkFormula
					// scales the result. For example, 00:10:00 gives 600000 ms, and walkFormula
					// turns that into "267".
					long afterinmillies=setTimeFormatMilli(afterTimeObject);
					String AfterResultWalkTime=walkFormula(afterinmillies);
					 resultMilliSecond=setTimeFormatMilli(beforeTimeObject);
					 resultWalkTime=walkFormula(resultMilliSecond);
					Log.v("WalkTime b4time", beforeTimeObject);
					Log.v("WalkTime b4timeMilli", resultMilliSecond+"");
					Log.v("WalkTime aftrtime", AfterResultWalkTime);
					Log.v("WalkTime aftrtimeMilli", afterinmillies+"");
					 strStartPlace = getScheduleTime(linePlaceFileItem.getDepDateTime()) +" "+linePlaceFileItem.getStartPlaceFullName();
					 strEndPlace = getScheduleTime(linePlaceFileItem.getArrDateTime()) + " "+linePlaceFileItem.getEndPlaceFullName();
				 strNextBusTime = "";
				// Fetches next-bus data for this leg's line and start place on a worker thread,
				// one row at a time; the answer replaces mlinesData. The row shows it unless it
				// has been bound to another leg meanwhile.
				final TextView nextBusTextView = (TextView) rowView.findViewById(R.id.line_nextbus_text);
				nextBusTextView.setTag(linePlaceFileItem);
				new Thread(new Runnable() {
					public void run() {
				String strNextBusTime = "";
				synchronized (PossibleRoutes.this) {
				getBusTime(linePlaceFileItem.getLineID()+","+linePlaceFileItem.getStartPlaceID());
				// Only the first next-bus entry is used, and only when its time is non-empty and
				// its HH:MM is not 00:00; otherwise the next-bus text stays empty.
				if (null != mlinesData && mlinesData.size() > 0 && (!mlinesData.get(0).getDateTime().equals(""))
						&& !getScheduleTime(mlinesData.get(0).getDateTime()).equals("00:00"))
					
					
					strNextBusTime = getString(R.string.next_bus_online)+ " " + getScheduleTime(mlinesData.get(0).getDateTime());
				}
				final String nextBusTime = strNextBusTime;
				runOnUiThread(new Runnable() {
					public void run() {
						if (nextBusTextView.getTag() == linePlaceFileItem)
							nextBusTextView.setText(nextBusTime);
					}
				});
					}
				}).start();
				
				TextView lineRouteNumber = (TextView) rowView.findViewById(R.id.line_Route_Number);
				// Continuation rows hide the route number, so only a route's first row shows it.
				lineRouteNumber.setVisibility(View.GONE);
				
							_walkSection=(TextView)rowView.findViewById(R.id.walk_section);
							walkLinear=(LinearLayout)rowView.findViewById(R.id.walk_linear);
							Log.v("MapPlaceCount", MapPlaces.size()+"");
							_walkSectionLocation=(TextView)rowView.findViewById(R.id.walk_section_currentlocation);
								_walkSectionArealLine=(TextView)rowView.findViewById(R.id.walk_section_arealLine);
								// Before-walk map. It finds the clicked leg's page index by
								// matching start and end place IDs, and the first index of its
								// route. For a route's first leg the walk runs from origin to the
								// leg's start place, otherwise from the previous leg's end place.
								// It then fetches positions and line places and fills MapPosition's
								// static lists on a worker thread, and opens MapPosition on the UI
								// thread.
								walkLinear.setOnClickListener(new OnClickListener(){

									@Override
									public void onClick(View v) {
										// The fetches run on a worker thread and the map opens on
										// the UI thread.
										new Thread(new Runnable() {
										public void run() {
										
										long resultMilliSecond=setTimeFormatMilli(linePlaceFileItem.getBeforeWalkTime());
										String places="0";
										int placescount=0;
										String b4start="";
										String b4end="";
										int routstartindex=-1;
										int clickindex=0;
										// With page route IDs A, B, B, C and a click on row 2,
										// routstartindex becomes 1, clickindex becomes 2, and the
										// loop breaks at row 3.
										for(int k=0;k<values.size();k++)
										{
											if(values.get(k).getStartPlaceID()==linePlaceFileItem.getStartPlaceID()&&values.get(k).getEndPlaceID()==linePlaceFileItem.getEndPlaceID())
											{
												clickindex=k;
											}
											if(values.get(k).getRouteID().equalsIgnoreCase(linePlaceFileItem.getRouteID()))
											{
												if(routstartindex==-1)
												routstartindex=k;
											}
											else if(routstartindex>-1&&k>routstartindex&&!values.get(k).getRouteID().equalsIgnoreCase(linePlaceFileItem.getRouteID()))
												break;
										}
										// A zero before-walk duration adds no places, so the
										// positions request then carries only the leading "0".
										if(resultMilliSecond!=0  && (clickindex==routstartindex))
										{
											// origin falls back to "0" when the intent gave none.
											// The fallback is stored in the field, so it persists
											// for later clicks.
											if((origin == null || origin.equalsIgnoreCase("")))
												origin="0";
											// places grows into "0,origin,start place ID". b4start
											// and b4end keep the walk's two ends for tagging.
											places=places+","+origin+","+linePlaceFileItem.getStartPlaceID();
											b4start=origin;
											b4end=linePlaceFileItem.getStartPlaceID();
											placescount++;
										}
										else if(resultMilliSecond!=0 &&(clickindex>routstartindex))
										{
											// A later leg walks from the end place of the row just
											// above it on the page to its own start place.
											places=places+","+values.get(clickindex-1).getEndPlaceID()+","+linePlaceFileItem.getStartPlaceID();
											placescount++;
											b4start=values.get(clickindex-1).getEndPlaceID();
											b4end=linePlaceFileItem.getStartPlaceID();
										}
										String afstart="";
										String afend="";
											try {
												placeValues=getPlacesPositions(places);
												ArrayList<MapLinePlace> mapplacewalking=new ArrayList<MapLinePlace>();
												for(int i=0;i<placeValues.size();i++)
												{
													MapLinePlace mp=new MapLinePlace();
													mp.setLat1(placeValues.get(i).getLatitude());
													mp.setLat2(placeValues.get(i).getLatitude());
													mp.setLon1(placeValues.get(i).getLongitude());
													mp.setLon2(placeValues.get(i).getLongitude());
													// The position matching the walk start is tagged
													// "YES" and the one matching the walk end "AYES";
													// other positions get no tag. b4start counts only
													// when it is not "no".
													if(placeValues.get(i).getId().equalsIgnoreCase(b4start) &&!b4start.equalsIgnoreCase("no"))
													{
														mp.setWalkingPoint("YES");
													}
													else if(placeValues.get(i).getId().equalsIgnoreCase(b4end))
													{
														mp.setWalkingPoint("AYES");
													}
													else if(placeValues.get(i).getId().equalsIgnoreCase(afstart))
													{
														mp.setWalkingPoint("YES");
													}
													else if(placeValues.get(i).getId().equalsIgnoreCase(afend))
													{
														mp.setWalkingPoint("AYES");
													}
													mapplacewalking.add(mp);
												}
												// When fewer than two positions come back and the
												// walk starts at origin "0", the coordinates in
												// Constants.MyCurrentLatitude and MyCurrentLongitude
												// are appended as the walk start point.
												if(placeValues.size()<2)
												{
													if(b4start.equalsIgnoreCase("0"))
													{
														MapLinePlace mp=new MapLinePlace();
														mp.setLat1(Constants.MyCurrentLatitude);
														mp.setLat2(Constants.MyCurrentLatitude);
														mp.setWalkingPoint("YES");
														mp.setLon1(Constants.MyCurrentLongitude);
														mp.setLon2(Constants.MyCurrentLongitude);
														mapplacewalking.add(mp);
													}
												}
												// Hands the walking points to MapPosition through
												// its static field before the activity starts.
												MapPosition.mapWalkingPoints=null;
												MapPosition.mapWalkingPoints=new ArrayList<MapLinePlace>();
												MapPosition.mapWalkingPoints=mapplacewalking;
											} catch (MalformedURLException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										String	strAvailableAddress = getAvailableAddressForRoute(linePlaceFileItem.getLineID());
										
										try {
											getRoute(strAvailableAddress);
										} catch (MalformedURLException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
										// A failed fetch or a line without places leaves nothing
										// to show, so no map opens. Otherwise the first place's
										// coordinate pairs become the intent extras.
										if (_placeData == null || _placeData.size() == 0)
											return;
										String paramLatitude1 = _placeData.get(0).getY1();
										String paramLongitude1 = _placeData.get(0).getX1();
										String paramLatitude2 = _placeData.get(0).getY2();
										String paramLongitude2 = _placeData.get(0).getX2();
										
										Intent chooseIntent = new Intent(PossibleRoutes.this, MapPosition.class);
										chooseIntent.putExtra("Latitude1", paramLatitude1);
										chooseIntent.putExtra("Longitude1", paramLongitude1);
										chooseIntent.putExtra("Latitude2", paramLatitude2);
										chooseIntent.putExtra("Longitude2", paramLongitude2);
										
										// Each line place becomes a MapLinePlace with both
										// coordinate pairs and its name, stored in
										// MapPosition.mapValues for the map screen.
										MapPosition.mapValues=null;
										ArrayList<MapLinePlace> mapplace=new ArrayList<MapLinePlace>();
										for(int j=0;j<_placeData.size();j++)
										{
											MapLinePlace mp=new MapLinePlace();
											mp.setLat1(_placeData.get(j).getY1());
											mp.setLon1(_placeData.get(j).getX1());
											mp.setLat2(_placeData.get(j).getY2());
											mp.setLon2(_placeData.get(j).getX2());
											mp.setPlaceName(_placeData.get(j).getPlaceName());
											if(setTimeFormatMilli(linePlaceFileItem.getBeforeWalkTime())!=0){
												_placeData.get(j).getPlaceID().equalsIgnoreCase(linePlaceFileItem.getStartPlaceID());
											}
											if(setTimeFormatMilli(linePlaceFileItem.getAfterWalkTime())!=0){
												_placeData.get(j).getPlaceID().equalsIgnoreCase(linePlaceFileItem.getEndPlaceID());
											}
											mapplace.add(mp);
										}
										MapPosition.mapValues=new ArrayList<MapLinePlace>();
										MapPosition.mapValues=mapplace;
										runOnUiThread(new Runnable() {
											public void run() {
												startActivity(chooseIntent);
											}
										});
										
										
										}
										}).start();
									}
									
								});
								if (resultWalkTime.trim() == "") {
									walkLinear.setVisibility(View.GONE);
								}
								else
								walkLinear.setVisibility(View.VISIBLE);
								_afterwalkSection=(TextView)rowView.findViewById(R.id.afterwalk_section);
									afterwalkLinear=(LinearLayout)rowView.findViewById(R.id.afterwalk_linear);
									_afterwalkSectionLocation=(TextView)rowView.findViewById(R.id.afterwalk_section_currentlocation);
									_afterwalkSectionArealLine=(TextView)rowView.findViewById(R.id.afterwalk_section_arealLine);
									
									// After-walk map. It runs the same scan as the before strip
									// but also tracks routendindex. For a route's last leg the
									// walk runs from its end place to destination; otherwise it
									// runs to the start place of the next row on the page.
									afterwalkLinear.setOnClickListener(new OnClickListener(){

										@Override
										public void onClick(View v) {
											// The fetches run on a worker thread and the map opens on
											// the UI thread.
											new Thread(new Runnable() {
											public void run() {
											setTimeFormatMilli(linePlaceFileItem.getBeforeWalkTime());
											String places="0";
											int placescount=0;
											String b4start="";
											String b4end="";
											int routendindex=0;
											int routstartindex=-1;
											int clickindex=0;
											for(int k=0;k<values.size();k++)
											{
												if(values.get(k).getStartPlaceID()==linePlaceFileItem.getStartPlaceID()&&values.get(k).getEndPlaceID()==linePlaceFileItem.getEndPlaceID())
												{
													clickindex=k;
												}
												if(values.get(k).getRouteID().equalsIgnoreCase(linePlaceFileItem.getRouteID()))
												{
													if(routstartindex==-1)
													routstartindex=k;
												}
												else if(routstartindex>-1&&k>routstartindex&&!values.get(k).getRouteID().equalsIgnoreCase(linePlaceFileItem.getRouteID()))
													break;
												// Every row the loop reaches without breaking
												// updates routendindex. It therefore ends on the
												// route's last row, or on the page's last row when
												// the route runs to the end of the page.
												routendindex=k;

											}
											String afstart="";
											String afend="";
											// Only the after-walk duration decides whether walk
											// places are requested here.
											long resultMilliSecond=setTimeFormatMilli(linePlaceFileItem.getAfterWalkTime());
											if(resultMilliSecond!=0 && (clickindex==routendindex))
											{
												// places reads "0,destination,end place ID" here,
												// while afstart and afend hold the end place and the
												// destination.
												places=places+","+destination+","+linePlaceFileItem.getEndPlaceID();
											afstart=linePlaceFileItem.getEndPlaceID();
											afend=destination;
											placescount++;
											}
											else if(resultMilliSecond!=0&&(clickindex<routendindex))
											{
												// The walk to the next leg goes from this leg's end
												// place to the start place of the row after it on
												// the page.
												places=places+","+linePlaceFileItem.getEndPlaceID()+","+values.get(clickindex+1).getStartPlaceID();
												placescount++;
												afstart=linePlaceFileItem.getEndPlaceID();
												afend=values.get(clickindex+1).getStartPlaceID();
											}
											try {
												placeValues=getPlacesPositions(places);
												ArrayList<MapLinePlace> mapplacewalking=new ArrayList<MapLinePlace>();
												for(int i=0;i<placeValues.size();i++)
												{
													MapLinePlace mp=new MapLinePlace();
													mp.setLat1(placeValues.get(i).getLatitude());
													mp.setLat2(placeValues.get(i).getLatitude());
													mp.setLon1(placeValues.get(i).getLongitude());
													mp.setLon2(placeValues.get(i).getLongitude());
													if(placeValues.get(i).getId().equalsIgnoreCase(b4start))
													{
														mp.setWalkingPoint("YES");
													}
													else if(placeValues.get(i).getId().equalsIgnoreCase(b4end))
													{
														mp.setWalkingPoint("AYES");
													}
													else if(placeValues.get(i).getId().equalsIgnoreCase(afstart))
													{
														mp.setWalkingPoint("YES");
													}
													else if(placeValues.get(i).getId().equalsIgnoreCase(afend))
													{
														mp.setWalkingPoint("AYES");
													}
													
													mapplacewalking.add(mp);
												}
												MapPosition.mapWalkingPoints=null;
												MapPosition.mapWalkingPoints=new ArrayList<MapLinePlace>();
												MapPosition.mapWalkingPoints=mapplacewalking;
												
											} catch (MalformedURLException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
											String	strAvailableAddress = getAvailableAddressForRoute(linePlaceFileItem.getLineID());
											
											try {
												getRoute(strAvailableAddress);
											} catch (MalformedURLException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
											// A failed fetch or a line without places leaves nothing
											// to show, so no map opens.
											if (_placeData == null || _placeData.size() == 0)
												return;
											String paramLatitude1 = _placeData.get(0).getY1();
											String paramLongitude1 = _placeData.get(0).getX1();
											String paramLatitude2 = _placeData.get(0).getY2();
											String paramLongitude2 = _placeData.get(0).getX2();
											
											Intent chooseIntent = new Intent(PossibleRoutes.this, MapPosition.class);
											chooseIntent.putExtra("Latitude1", paramLatitude1);
											chooseIntent.putExtra("Longitude1", paramLongitude1);
											chooseIntent.putExtra("Latitude2", paramLatitude2);
											chooseIntent.putExtra("Longitude2", paramLongitude2);
											
											MapPosition.mapValues=null;
											ArrayList<MapLinePlace> mapplace=new ArrayList<MapLinePlace>();
											for(int j=0;j<_placeData.size();j++)
											{
												MapLinePlace mp=new MapLinePlace();
												mp.setLat1(_placeData.get(j).getY1());
												mp.setLon1(_placeData.get(j).getX1());
												mp.setLat2(_placeData.get(j).getY2());
												mp.setLon2(_placeData.get(j).getX2());
												mp.setPlaceName(_placeData.get(j).getPlaceName());
												if(setTimeFormatMilli(linePlaceFileItem.getBeforeWalkTime())!=0){
													boolean bSamePlace=_placeData.get(j).getPlaceID().equalsIgnoreCase(linePlaceFileItem.getStartPlaceID());
													if(bSamePlace){
														Log.v("origindestion", _placeData.get(j).getPlaceID());
													}
												}
												if(setTimeFormatMilli(linePlaceFileItem.getAfterWalkTime())!=0){
												boolean bSamePlace=_placeData.get(j).getPlaceID().equalsIgnoreCase(linePlaceFileItem.getEndPlaceID());
												if(bSamePlace){
													Log.v("origindestion", _placeData.get(j).getPlaceID());
												}
												}
												mapplace.add(mp);
											}
											MapPosition.mapValues=new ArrayList<MapLinePlace>();
											MapPosition.mapValues=mapplace;
											runOnUiThread(new Runnable() {
												public void run() {
													startActivity(chooseIntent);
												}
											});
											
											}
											}).start();
										}
										
									});
									if (AfterResultWalkTime.trim()=="") {
										afterwalkLinear.setVisibility(View.GONE);
									}
								else	
									afterwalkLinear.setVisibility(View.VISIBLE);
				_linePlaceTextView = (TextView) rowView.findViewById(R.id.line_place);
				_startPlaceTextView = (TextView) rowView.findViewById(R.id.start_place);
				_endPlaceTextView = (TextView) rowView.findViewById(R.id.end_place);
				_nextBusTextView= (TextView) rowView.findViewById(R.id.line_nextbus_text);
				
				// A non-zero band value gives every row view the first background colour, and zero
				// gives the second.
				if (iColorNumber != 0) {
					_walkSection.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
					_walkSectionLocation.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
					_walkSectionArealLine.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
					_linePlaceTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
					_startPlaceTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
					_endPlaceTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
					_nextBusTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
					_afterwalkSection.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
					_afterwalkSectionLocation.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
					_afterwalkSectionArealLine.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
				} else {
					_walkSection.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
					_walkSectionLocation.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
					_walkSectionArealLine.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
					_linePlaceTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
					_startPlaceTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
					_endPlaceTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
					_nextBusTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
					_afterwalkSection.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
					_afterwalkSectionLocation.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
					_afterwalkSectionArealLine.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
				}
				
				int routeNumber = position + 1;
				lineRouteNumber.setText(getString(R.string.str_route) + " " + routeNumber);
				_walkSection.setText(getString(R.string.walk));
				_walkSectionLocation.setText("Current Location");
				_walkSectionArealLine.setText(resultWalkTime + " " +getString(R.string.areal_line));
				_linePlaceTextView.setText(strLinePlace);
				_startPlaceTextView.setText(strStartPlace);
				_endPlaceTextView.setText(strEndPlace);
				_nextBusTextView.setText(strNextBusTime);
				_afterwalkSection.setText(getString(R.string.walk));
				_afterwalkSectionLocation.setText("Current Location");
				_afterwalkSectionArealLine.setText(AfterResultWalkTime + " " +getString(R.string.areal_line));
				
				
				
				
				}
				else{
							// Row that starts a route: the same texts and next-bus fetch as the
							// continuation branch, but with the route number shown.
							strLinePlace = getString(R.string.str_lineplace, linePlaceFileItem.getLineName(), linePlaceFileItem.getLineOperatingCompanyName());
							 strStartPlace = getScheduleTime(linePlaceFileItem.getDepDateTime()) +" "+linePlaceFileItem.getStartPlaceFullName();
						
							String afterTimeObject=linePlaceFileItem.getAfterWalkTime();
							String beforeTimeObject=linePlaceFileItem.getBeforeWalkTime();
							
							 resultMilliSecond=setTimeFormatMilli(beforeTimeObject);
							 resultWalkTime=walkFormula(resultMilliSecond);
							long afterinmillies=setTimeFormatMilli(afterTimeObject);
							String AfterResultWalkTime=walkFormula(afterinmillies);
									Log.v("WalkTime b4time", beforeTimeObject);
									Log.v("WalkTime b4timeMilli", resultMilliSecond+"");
									Log.v("WalkTime aftrtime", AfterResultWalkTime);
									Log.v("WalkTime aftrtimeMilli", afterinmillies+"");
							
						
							
							 strEndPlace = getScheduleTime(linePlaceFileItem.getArrDateTime()) + " "+linePlaceFileItem.getEndPlaceFullName();
						
							strNextBusTime = "";
						final TextView nextBusTextView = (TextView) rowView.findViewById(R.id.line_nextbus_text);
						nextBusTextView.setTag(linePlaceFileItem);
						new Thread(new Runnable() {
							public void run() {
						String strNextBusTime = "";
						synchronized (PossibleRoutes.this) {
						getBusTime(linePlaceFileItem.getLineID()+","+linePlaceFileItem.getStartPlaceID());
						if (null != mlinesData && mlinesData.size() > 0 && (!mlinesData.get(0).getDateTime().equals(""))
								&& !getScheduleTime(mlinesData.get(0).getDateTime()).equals("00:00"))
							
							
								strNextBusTime = getString(R.string.next_bus_online)+ " " + getScheduleTime(mlinesData.get(0).getDateTime());
						}
						final String nextBusTime = strNextBusTime;
						runOnUiThread(new Runnable() {
							public void run() {
								if (nextBusTextView.getTag() == linePlaceFileItem)
									nextBusTextView.setText(nextBusTime);
							}
						});
							}
						}).start();
				
						TextView lineRouteNumber = (TextView) rowView.findViewById(R.id.line_Route_Number);
						// Only the first row of a route shows its number.
						lineRouteNumber.setVisibility(View.VISIBLE);
						_linePlaceTextView = (TextView) rowView.findViewById(R.id.line_place);
						 _walkSection=(TextView)rowView.findViewById(R.id.walk_section);
						walkLinear=(LinearLayout)rowView.findViewById(R.id.walk_linear);
	
						if (resultWalkTime== "") {
							walkLinear.setVisibility(View.GONE);
						}else
						walkLinear.setVisibility(View.VISIBLE);
						
						// Same before-walk map handler as in the continuation branch, except that
						// the positions loop matches b4start without the "no" test.
						walkLinear.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								// The fetches run on a worker thread and the map opens on
								// the UI thread.
								new Thread(new Runnable() {
								public void run() {
								
								long resultMilliSecond=setTimeFormatMilli(linePlaceFileItem.getBeforeWalkTime());
								String places="0";
								int placescount=0;
								String b4start="";
								String b4end="";
								int routstartindex=-1;
								int clickindex=0;
								for(int k=0;k<values.size();k++)
								{
									if(values.get(k).getStartPlaceID()==linePlaceFileItem.getStartPlaceID()&&values.get(k).getEndPlaceID()==linePlaceFileItem.getEndPlaceID())
									{
										clickindex=k;
									}
									if(values.get(k).getRouteID().equalsIgnoreCase(linePlaceFileItem.getRouteID()))
									{
										if(routstartindex==-1)
										routstartindex=k;
									}
									else if(routstartindex>-1&&k>routstartindex&&!values.get(k).getRouteID().equalsIgnoreCase(linePlaceFileItem.getRouteID()))
										break;
								}
								if(resultMilliSecond!=0  && (clickindex==routstartindex))
								{
									if((origin == null || origin.equalsIgnoreCase("")))
										origin="0";
								places=places+","+origin+","+linePlaceFileItem.getStartPlaceID();
								b4start=origin;
								b4end=linePlaceFileItem.getStartPlaceID();
								placescount++;
								}
								else if(resultMilliSecond!=0 &&(clickindex>routstartindex))
								{
									places=places+","+values.get(clickindex-1).getEndPlaceID()+","+linePlaceFileItem.getStartPlaceID();
									placescount++;
									b4start=values.get(clickindex-1).getEndPlaceID();
									b4end=linePlaceFileItem.getStartPlaceID();
								}
								String afstart="";
								String afend="";
									try {
										placeValues=getPlacesPositions(places);
										ArrayList<MapLinePlace> mapplacewalking=new ArrayList<MapLinePlace>();
										for(int i=0;i<placeValues.size();i++)
										{
											MapLinePlace mp=new MapLinePlace();
											mp.setLat1(placeValues.get(i).getLatitude());
											mp.setLat2(placeValues.get(i).getLatitude());
											mp.setLon1(placeValues.get(i).getLongitude());
											mp.setLon2(placeValues.get(i).getLongitude());
											if(placeValues.get(i).getId().equalsIgnoreCase(b4start))
											{
												mp.setWalkingPoint("YES");
											}
											else if(placeValues.get(i).getId().equalsIgnoreCase(b4end))
											{
												mp.setWalkingPoint("AYES");
											}
											else if(placeValues.get(i).getId().equalsIgnoreCase(afstart))
											{
												mp.setWalkingPoint("YES");
											}
											else if(placeValues.get(i).getId().equalsIgnoreCase(afend))
											{
												mp.setWalkingPoint("AYES");
											}
											
											mapplacewalking.add(mp);
										}
										// As above, the coordinates from Constants stand in for
										// the walk start when the origin is "0" and fewer than two
										// positions were found.
										if(placeValues.size()<2)
										{
											if(b4start.equalsIgnoreCase("0"))
											{
												MapLinePlace mp=new MapLinePlace();
												mp.setLat1(Constants.MyCurrentLatitude);
												mp.setLat2(Constants.MyCurrentLatitude);
												mp.setLon1(Constants.MyCurrentLongitude);
												mp.setLon2(Constants.MyCurrentLongitude);
												mp.setWalkingPoint("YES");
												mapplacewalking.add(mp);
											}
										}
										MapPosition.mapWalkingPoints=null;
										MapPosition.mapWalkingPoints=new ArrayList<MapLinePlace>();
										MapPosition.mapWalkingPoints=mapplacewalking;
									} catch (MalformedURLException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								String	strAvailableAddress = getAvailableAddressForRoute(linePlaceFileItem.getLineID());
								
								try {
									getRoute(strAvailableAddress);
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								// A failed fetch or a line without places leaves nothing
								// to show, so no map opens.
								if (_placeData == null || _placeData.size() == 0)
									return;
								String paramLatitude1 = _placeData.get(0).getY1();
								String paramLongitude1 = _placeData.get(0).getX1();
								String paramLatitude2 = _placeData.get(0).getY2();
								String paramLongitude2 = _placeData.get(0).getX2();
								
								Intent chooseIntent = new Intent(PossibleRoutes.this, MapPosition.class);
								chooseIntent.putExtra("Latitude1", paramLatitude1);
								chooseIntent.putExtra("Longitude1", paramLongitude1);
								chooseIntent.putExtra("Latitude2", paramLatitude2);
								chooseIntent.putExtra("Longitude2", paramLongitude2);
								
								MapPosition.mapValues=null;
								ArrayList<MapLinePlace> mapplace=new ArrayList<MapLinePlace>();
								for(int j=0;j<_placeData.size();j++)
								{
									MapLinePlace mp=new MapLinePlace();
									mp.setLat1(_placeData.get(j).getY1());
									mp.setLon1(_placeData.get(j).getX1());
									mp.setLat2(_placeData.get(j).getY2());
									mp.setLon2(_placeData.get(j).getX2());
									mp.setPlaceName(_placeData.get(j).getPlaceName());
									if(setTimeFormatMilli(linePlaceFileItem.getBeforeWalkTime())!=0){
										_placeData.get(j).getPlaceID().equalsIgnoreCase(linePlaceFileItem.getStartPlaceID());
									}
									if(setTimeFormatMilli(linePlaceFileItem.getAfterWalkTime())!=0){
										_placeData.get(j).getPlaceID().equalsIgnoreCase(linePlaceFileItem.getEndPlaceID());
									}
									mapplace.add(mp);
								}
								MapPosition.mapValues=new ArrayList<MapLinePlace>();
								MapPosition.mapValues=mapplace;
								runOnUiThread(new Runnable() {
									public void run() {
										startActivity(chooseIntent);
									}
								});
								String s=origin;
								ArrayList<String> ar=new ArrayList<String>();
								ar.add(origin);
								}
								}).start();
							}
							
						});
						
						
						
						_afterwalkSection=(TextView)rowView.findViewById(R.id.afterwalk_section);
						afterwalkLinear=(LinearLayout)rowView.findViewById(R.id.afterwalk_linear);
						_afterwalkSectionLocation=(TextView)rowView.findViewById(R.id.afterwalk_section_currentlocation);
						_afterwalkSectionArealLine=(TextView)rowView.findViewById(R.id.afterwalk_section_arealLine);
					

						// Same after-walk map handler as in the continuation branch.
						afterwalkLinear.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								// The fetches run on a worker thread and the map opens on
								// the UI thread.
								new Thread(new Runnable() {
								public void run() {
								setTimeFormatMilli(linePlaceFileItem.getBeforeWalkTime());
								String places="0";
								int placescount=0;
								String b4start="";
								String b4end="";
								int routendindex=0;
								int routstartindex=-1;
								int clickindex=0;
								for(int k=0;k<values.size();k++)
								{
									if(values.get(k).getStartPlaceID()==linePlaceFileItem.getStartPlaceID()&&values.get(k).getEndPlaceID()==linePlaceFileItem.getEndPlaceID())
									{
										clickindex=k;
									}
									if(values.get(k).getRouteID().equalsIgnoreCase(linePlaceFileItem.getRouteID()))
									{
										if(routstartindex==-1)
										routstartindex=k;
									}
									else if(routstartindex>-1&&k>routstartindex&&!values.get(k).getRouteID().equalsIgnoreCase(linePlaceFileItem.getRouteID()))
										break;
									routendindex=k;

								}
								String afstart="";
								String afend="";
								long resultMilliSecond=setTimeFormatMilli(linePlaceFileItem.getAfterWalkTime());
								if(resultMilliSecond!=0 && (clickindex==routendindex))
								{
									places=places+","+destination+","+linePlaceFileItem.getEndPlaceID();
								afstart=linePlaceFileItem.getEndPlaceID();
								afend=destination;
								placescount++;
								}
								else if(resultMilliSecond!=0&&(clickindex<routendindex))
								{
									places=places+","+linePlaceFileItem.getEndPlaceID()+","+values.get(clickindex+1).getStartPlaceID();
									placescount++;
									afstart=linePlaceFileItem.getEndPlaceID();
									afend=values.get(clickindex+1).getStartPlaceID();
								}
								try {
									placeValues=getPlacesPositions(places);
									ArrayList<MapLinePlace> mapplacewalking=new ArrayList<MapLinePlace>();
									for(int i=0;i<placeValues.size();i++)
									{
										MapLinePlace mp=new MapLinePlace();
										mp.setLat1(placeValues.get(i).getLatitude());
										mp.setLat2(placeValues.get(i).getLatitude());
										mp.setLon1(placeValues.get(i).getLongitude());
										mp.setLon2(placeValues.get(i).getLongitude());
										if(placeValues.get(i).getId().equalsIgnoreCase(b4start))
										{
											mp.setWalkingPoint("YES");
										}
										else if(placeValues.get(i).getId().equalsIgnoreCase(b4end))
										{
											mp.setWalkingPoint("AYES");
										}
										else if(placeValues.get(i).getId().equalsIgnoreCase(afstart))
										{
											mp.setWalkingPoint("YES");
										}
										else if(placeValues.get(i).getId().equalsIgnoreCase(afend))
										{
											mp.setWalkingPoint("AYES");
										}
										
										mapplacewalking.add(mp);
									}
									MapPosition.mapWalkingPoints=null;
									MapPosition.mapWalkingPoints=new ArrayList<MapLinePlace>();
									MapPosition.mapWalkingPoints=mapplacewalking;
									
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								String	strAvailableAddress = getAvailableAddressForRoute(linePlaceFileItem.getLineID());
								
								try {
									getRoute(strAvailableAddress);
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								// A failed fetch or a line without places leaves nothing
								// to show, so no map opens.
								if (_placeData == null || _placeData.size() == 0)
									return;
								String paramLatitude1 = _placeData.get(0).getY1();
								String paramLongitude1 = _placeData.get(0).getX1();
								String paramLatitude2 = _placeData.get(0).getY2();
								String paramLongitude2 = _placeData.get(0).getX2();
								
								Intent chooseIntent = new Intent(PossibleRoutes.this, MapPosition.class);
								chooseIntent.putExtra("Latitude1", paramLatitude1);
								chooseIntent.putExtra("Longitude1", paramLongitude1);
								chooseIntent.putExtra("Latitude2", paramLatitude2);
								chooseIntent.putExtra("Longitude2", paramLongitude2);
								
								MapPosition.mapValues=null;
								ArrayList<MapLinePlace> mapplace=new ArrayList<MapLinePlace>();
								for(int j=0;j<_placeData.size();j++)
								{
									MapLinePlace mp=new MapLinePlace();
									mp.setLat1(_placeData.get(j).getY1());
									mp.setLon1(_placeData.get(j).getX1());
									mp.setLat2(_placeData.get(j).getY2());
									mp.setLon2(_placeData.get(j).getX2());
									mp.setPlaceName(_placeData.get(j).getPlaceName());
									if(setTimeFormatMilli(linePlaceFileItem.getBeforeWalkTime())!=0){
										_placeData.get(j).getPlaceID().equalsIgnoreCase(linePlaceFileItem.getStartPlaceID());
									}
									
									if(setTimeFormatMilli(linePlaceFileItem.getAfterWalkTime())!=0){
										_placeData.get(j).getPlaceID().equalsIgnoreCase(linePlaceFileItem.getEndPlaceID());
									}
									
									
													mapplace.add(mp);
								}
								MapPosition.mapValues=new ArrayList<MapLinePlace>();
								MapPosition.mapValues=mapplace;
								runOnUiThread(new Runnable() {
									public void run() {
										startActivity(chooseIntent);
									}
								});
								
								}
								}).start();
							}
							
						});
						if (AfterResultWalkTime=="") {
							afterwalkLinear.setVisibility(View.GONE);
						}
					else	
						afterwalkLinear.setVisibility(View.VISIBLE);
					
					

						_walkSectionLocation=(TextView)rowView.findViewById(R.id.walk_section_currentlocation);
						 
					
						_walkSectionArealLine=(TextView)rowView.findViewById(R.id.walk_section_arealLine);
						_afterwalkSectionLocation=(TextView)rowView.findViewById(R.id.afterwalk_section_currentlocation);
						_afterwalkSectionArealLine=(TextView)rowView.findViewById(R.id.afterwalk_section_arealLine);
						_startPlaceTextView = (TextView) rowView.findViewById(R.id.start_place);
						_endPlaceTextView = (TextView) rowView.findViewById(R.id.end_place);
						_nextBusTextView= (TextView) rowView.findViewById(R.id.line_nextbus_text);
						
						// Same two-colour choice as above, here also covering the visible route
						// number view.
						if (iColorNumber != 0) {
							 	lineRouteNumber.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
								_walkSection.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
								_walkSectionLocation.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
								_walkSectionArealLine.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
								_linePlaceTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
								_startPlaceTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
								_endPlaceTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
								_nextBusTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
								_afterwalkSection.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
								_afterwalkSectionLocation.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
								_afterwalkSectionArealLine.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
							} else {
								lineRouteNumber.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
								_walkSection.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
								_walkSectionLocation.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
								_walkSectionArealLine.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
								_linePlaceTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
								_startPlaceTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
								_endPlaceTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
								_nextBusTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
								_afterwalkSection.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
								_afterwalkSectionLocation.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
								_afterwalkSectionArealLine.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
							}
						// Labels the route with its route ID, not with its position on the page.
						lineRouteNumber.setText(getString(R.string.str_route) + " " + linePlaceFileItem.getRouteID());
						_linePlaceTextView.setText(strLinePlace);
						_walkSection.setText(getString(R.string.walk));
						_walkSectionLocation.setText("Current Location");
						_walkSectionArealLine.setText(resultWalkTime + " "+getString(R.string.areal_line));
						_startPlaceTextView.setText(strStartPlace);
						_endPlaceTextView.setText(strEndPlace);
						_nextBusTextView.setText(strNextBusTime);
							
						_afterwalkSection.setText(getString(R.string.walk));
						_afterwalkSectionLocation.setText("Current Location");
						_afterwalkSectionArealLine.setText(AfterResultWalkTime + " "+getString(R.string.areal_line));
						
					    
						
					}
			}

			// The row is returned even when its item is null. In that case a recycled row keeps
			// its earlier content.
			return rowView;
		}
		public void setListener(CallBack callBack){
			
			this.callBack = callBack;
			
		}
		
			
		
	}
	/**
	 * Origin and destination values from the launching intent. They go into the positions request
	 * as place IDs, and origin is replaced by "0" when empty at click time.
	 */
	private String origin="";
	private String destination="";
	String secondLatti;
	String firstLatti;
	String firstlongi;
	String secondLongi="";
	/**
	 * Handles the previous and next page icons. It moves iStart in steps of 20, refills values
	 * from selectOwnDetailResult and swaps the icons between their pressed and normal images.
	 */
	@Override
	public void onClick(View v) {
		if (v == _prevNavigateImageView) {
			
			
			// Going back always shows the next icon as pressed.
			_nextNavigateImageView.setImageResource(R.drawable.navi_next_pressed);
			iDecide =0;
			if(iCurrentPage> 1)
			{
				iCurrentPage--;
			}
			_currentTextView.setText(Integer.toString(iCurrentPage));
			// iStart is the start of the page after the one shown. With 45 routes, on the last
			// page iStart is 60. It becomes 20 here, so routes 20..39 are loaded and page 2 is shown.
			iStart -= 40;
			
			// If the step back goes below 0 it is undone and nothing is reloaded.
			if (iStart < 0) {
				_prevNavigateImageView.setImageResource(R.drawable.navi_prev_normal);
				iStart += 40;
			} else if (iStart == 0) {
				// At 0 the first page is loaded and iStart is advanced back to 20, the same state
				// as after onCreate.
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
		}else if (v == _nextNavigateImageView) {
			
			
			
			// Moves forward only while iStart is inside the route list, if any, loading the page
			// that starts at iStart.
			if (RouteParser.getRoutes() != null && iStart < RouteParser.getRoutes().size()) {
				_prevNavigateImageView.setImageResource(R.drawable.navi_prev_pressed);
				
				iDecide=0;
				values.clear();
				values.addAll(selectOwnDetailResult(iStart));
				
				if(iCurrentPage < iTotalPage)
				{
					iCurrentPage++;
				}
				
				// iStart now points past the page just loaded.
				iStart += 20;
				
				// When the advance reaches or passes the end, the next icon shows as normal. With
				// 45 routes, iStart 40 loads 40..44 and rises to 60, so a further next does nothing.
				if (iStart == iTotalCount || iStart > iTotalCount) {
					_nextNavigateImageView.setImageResource(R.drawable.navi_next_normal);
				}
				m_lines_adapter.notifyDataSetChanged();
				_currentTextView.setText(Integer.toString(iCurrentPage));
			}
		}
	} // end of onClick
	
	/**
	 * Builds the GetLinePlacesByID request for one line, adding the device and language IDs from
	 * Constants. getRoute fetches this URL.
	 */
	public String getAvailableAddressForRoute(String lineID) {
		String strAddress = "https://transit.example/CoreApi/Engine.aspx?LoginName=LOGIN_PLACEHOLDER&Password=PASSWORD_PLACEHOLDER&DeviceTID=" + Constants.DeviceTID + "&";
		strAddress += "SoapAction=GetLinePlacesByID";
		strAddress += "&LineID=" + lineID;
		strAddress += "&LanguageID=" + Constants.LanguageID;
		return strAddress;
	}
	
	
	
	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is prepared, and item IDs 0..5 match the cases in
		// onOptionsItemSelected.
		menu.clear();
			menu.add(0, Constants.MENU_LINE_NUMBER, 0, R.string.main_menu_line_number).setShortcut('1', 'l').setIcon(R.drawable.menubylinename);
			menu.add(0, Constants.MENU_ORIGIN_DESTINATION, 1, R.string.main_menu_origin_destination).setShortcut('2', 'o').setIcon(R.drawable.menubyroute);
			menu.add(0, Constants.MENU_LINES_ADDRESS, 2, R.string.main_menu_line_address).setShortcut('3', 'a').setIcon(R.drawable.menubyplace);
			menu.add(0, Constants.MENU_PHONE_SERVICE, 3, R.string.main_menu_phone_service).setShortcut('4', 'p').setIcon(R.drawable.menucompanies);
			menu.add(0, Constants.MENU_SETTINGS, 4, R.string.main_menu_line_settings).setShortcut('5', 's').setIcon(R.drawable.settings);
			menu.add(0, Constants.MENU_USE_TERMS, 5, R.string.main_menu_use_terms).setShortcut('6', 't').setIcon(R.drawable.menuterms);
		
		
	return super.onPrepareOptionsMenu(menu);
	} // end of onPrepareOptionsMenu

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Constants.MENU_LINE_NUMBER:
		{
			Intent intentLineNumber = new Intent(this, LineNumber.class);
			startActivity(intentLineNumber);
		}
		break;
		case Constants.MENU_ORIGIN_DESTINATION:
		{
			Intent intentOrigin = new Intent(this, OriginDestination.class);
			startActivity(intentOrigin);
		}
		break;
	
		case Constants.MENU_LINES_ADDRESS:
		{
			Intent intentAddress = new Intent(this, ByAddress.class);
			startActivity(intentAddress);
		}
		break;
	
		case Constants.MENU_PHONE_SERVICE:
		{
			Intent intentPhoneService = new Intent(this, PhoneServicesActivity.class);
			startActivity(intentPhoneService);
		}
		break;
		
		case Constants.MENU_SETTINGS:
		{
			Intent intentSettings = new Intent(this, Settings.class);
			startActivity(intentSettings);
		}
		break;
	
		case Constants.MENU_USE_TERMS:
		{
			Intent intentUseTerms = new Intent(this, UseTerms.class);
			startActivity(intentUseTerms);
		}
		break;
		} // end of switch
	// Returns false for every item, after starting the chosen screen.
	return false;
	} // end of onOptionsItemSelected
	
	/**
	 * Converts a duration in milliseconds to minutes and multiplies by 8000/300, returning the
	 * rounded value as text. It returns an empty string when the result is not positive, which
	 * includes a zero duration. For 90000 ms: 1.5 minutes times about 26.67 gives "40".
	 */
	public String walkFormula(double walkTime)
	{
		String resultText="";
		double result=0;
		result=(walkTime/(1000))/60;
		result=result*(8000.0/300);
		
		System.out.println("Result is: "+result);
		if(result>0)
			{
			resultText=""+Math.round(result);

			}
		return resultText;
	}

	
	/**
	 * Reads an HH:MM:SS time that follows a 'T' and returns it as milliseconds. For a value ending
	 * in T01:05:30, hours "01", minutes "05" and seconds "30" give ((1 * 60 + 5) * 60 + 30) * 1000
	 * = 3930000.
	 */
	public long setTimeFormatMilli(String time) {
		String strHour = null;
		String strMinutes = null;
		// The seconds are the characters four and five places after the first ':'. They are read
		// before the try block, so a string too short there, or non-numeric there, throws out of
		// the method.
		String strSeconds=time.substring(time.indexOf(":")+4,time.indexOf(":")+6);
		int secondResult=Integer.parseInt(strSeconds);
		int iFirstToken = time.indexOf("T");
		int iSecondToken = time.indexOf(":");
		long milliSeconds;

		try {
			// Hours lie between 'T' and the first ':', and minutes run to the next ':'. A
			// substring failure here is swallowed and leaves them null, so the parseInt below
			// throws NumberFormatException.
			strHour = time.substring(iFirstToken + 1, iSecondToken);
			
			String strFirstToken = time.substring(iSecondToken + 1, time.length());
			int iThirdToken = strFirstToken.indexOf(":");

			strMinutes = strFirstToken.substring(0, iThirdToken);
		} catch (Exception e) {
			// pass through
		}
		milliSeconds=Integer.parseInt(strHour)*60+Integer.parseInt(strMinutes);
		milliSeconds=milliSeconds*60+secondResult;
		milliSeconds=milliSeconds*1000;
		System.out.println("Hour:"+strHour);
		System.out.println("min:"+strMinutes);
		System.out.println("Time in milli:"+milliSeconds);
		return milliSeconds;
}
	
	
	/**
	 * CallBack method; it has no effect in this activity.
	 */
	@Override
	public void notify(Object data, String type) {
		
	}
	
	
	/**
	 * Requests GetPlacesPositions for the comma list of place IDs and parses the reply with
	 * PlacePositionParser. It returns the parser's static positions and also stores them in
	 * placeValues. Errors are logged and swallowed, and the result is still read from the parser
	 * afterwards.
	 */
	private ArrayList<PlacePosition> getPlacesPositions(String placeIDs) throws MalformedURLException, IOException {
		try {
			String strAvailableAddress = "";
			
				// The place IDs are appended as given, for example "0,id,id"; no language ID is
				// sent with this request.
				strAvailableAddress = "https://transit.example/CoreApi/Engine.aspx?LoginName=LOGIN_PLACEHOLDER&Password=PASSWORD_PLACEHOLDER&DeviceTID="+Constants.DeviceTID+"&SoapAction=GetPlacesPositions&PlaceIDs="+placeIDs;
					System.out.println("getPlacesPositionStart url:"+ strAvailableAddress);
			
				SAXParserFactory parserFactory = SAXParserFactory.newInstance();
				SAXParser parser = parserFactory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				URL url;
				
					url = new URL(strAvailableAddress);
				
				System.out.println("URL is:"+url);
				PlacePositionParser placesParser = new PlacePositionParser();
				reader.setContentHandler(placesParser);
				reader.parse(new InputSource(url.openStream()));
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TRANSIT.EXAMPLE", "Exception caught while parsing xml: "+String.valueOf(e.getClass()));
		}
		// Before the parser has read any positions it has none to give, so none are found.
		placeValues=PlacePositionParser.getPositions();
		if (placeValues == null)
			placeValues = new ArrayList<PlacePosition>();
	System.out.println("parser result:"+PlacePositionParser.getPositions());
	PlacePosition pp=new PlacePosition();
	if(placeValues.size()!=0)
	{
		pp=placeValues.get(0);
	}
	System.out.println("The parsing data:"+placeValues);
		return placeValues;
	
	
}
	
	
}
