/*
 * Shows the lines found for a bus stop, taken from the list MainMenu._instance holds, and lets the
 * user open the route of one of them. LinesAdapter draws each row. The first time a line is drawn,
 * it starts a worker thread to fetch that line's online next-bus time, then stores the text in
 * mNextBusTimes on the UI thread and redraws the list. A row click fetches the line's ID and then
 * its places on a worker thread, behind a progress dialog whose back key sets bIsSearchStop, and
 * starts FoundDrivingPlacesByID unless that flag was set. Fetch failures reach the UI thread
 * through ConnectionErrorMessageHandler, and header and footer web views plus a six-item options
 * menu complete the screen.
 */
package www.bus.co.il;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import www.bus.co.il.common.Constants;
import www.bus.co.il.common.Utils;
import www.bus.co.il.datastructure.Line;
import www.bus.co.il.datastructure.LineID;
import www.bus.co.il.datastructure.LineNextBus;
import www.bus.co.il.datastructure.LinePlaceByID;
import www.bus.co.il.parser.LineIDParser;
import www.bus.co.il.parser.LineNextBusParser;
import www.bus.co.il.parser.LinePlaceParserByID;

public class OnBusStopFoundLines extends ActivityEx {  
 
	private LinearLayout _mainLogoLinear = null;
	/**
	 * Reassigned in every getView call, so between calls it holds the row layout of the last row
	 * drawn.
	 */
	private LinearLayout _busRowLinear = null;
	   
	// Online next bus 
	public ArrayList<LineNextBus> mlinesData = null; 

    
	private ListView   _resultListView     = null;
	private TextView   _resultTextView     = null;
	private TextView   _titleTextView      = null;
	/**
	 * Like _iconImageView and _nextBusTextView, these are set to the views of whichever row
	 * getView is filling, so they always point at the last row drawn.
	 */
	private TextView   _busCompanyTextView = null;
	private TextView   _nextBusTextView    = null;
	private TextView   _busRoadTextView    = null;

	private ImageView  _iconImageView      = null;
	
	private WebView 	_headerWebView 	= null;
	private WebView 	_footerWebView 	= null;
	/**
	 * Filled from MainMenu's advertise address in onCreate; a null address leaves its web view
	 * empty.
	 */
	private String		_headerUrl		= "";
	private String		_footerUrl		= "";
            
	 private String _strScreenTitle = "";  
	    
	/**
	 * onCreate replaces this with MainMenu's list by reference, so the adapter shows that same
	 * list object rather than a copy.
	 */
	ArrayList<Line> values = new ArrayList<Line>();

    // layout data variables
    private int iDecide       = 0; 
    /**
     * Stays 0 for an empty list, which makes onCreate show the no-data text instead of the list.
     */
    private int iTotalCount   = 0;  

    /**
     * Scratch values that getView overwrites for each row before putting them into that row's
     * views.
     */
    private String strOperatingCompanyName = "";
    private String strStartPlaceName       = "";
    private String strEndPlaceName         = "";
    private String strLineName             = "";

    /**
     * One builder is reused for every connection error; its OK button only closes the alert.
     */
    private AlertDialog.Builder validationAlertDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android refuses window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
       
        // Display main layout
        setContentView(R.layout.onbus_found_lines);
         
        _instance = this;
        
        // The dialog is shared with the row-click worker, which shows and dismisses it around each
        // route fetch.
        if(LoadingDialog == null) {
			LoadingDialog = new ProgressDialog(this);
		}
		LoadingDialog.setMessage(getResources().getText(R.string.txt_fetching_keywords));
		// Back cancels the dialog and sets bIsSearchStop, so the running click worker skips
		// opening the route screen; returning false leaves the key to default handling.
		LoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {				
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {				
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					LoadingDialog.cancel();
					bIsSearchStop = true;
				}	
				return false;
			}
		});
		
		if(validationAlertDialog == null) {
			validationAlertDialog = new AlertDialog.Builder(this);
		}

		validationAlertDialog.setIcon(R.drawable.ic_dialog_alarm);
    	validationAlertDialog.setTitle(R.string.txt_warning); 
			
		validationAlertDialog.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
				
        _strScreenTitle = getString(R.string.title_onbusstop);
                         
        values = MainMenu._instance._linesData;
            
        // With no data, the screen is left without its list, header, footer or initAdvertisementViews.
        // MainMenu._linesData must be filled before this activity starts.
        if(values == null)  return;         
            
        if(values.size() != 0)
            iTotalCount = values.size();
                 
		
		// Tapping the logo returns to the existing MainMenu, with FLAG_ACTIVITY_CLEAR_TOP removing
		// the screens above it, and finishes this one.
		_mainLogoLinear = (LinearLayout)findViewById(R.id.Main_Logo_LinearLayout);
		_mainLogoLinear.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				Intent chooseIntent = new Intent(OnBusStopFoundLines.this,MainMenu.class);
				chooseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(chooseIntent);		
				OnBusStopFoundLines.this.finish();			
			}
		});
		
        _resultListView = (ListView)findViewById(R.id.found_line_list_view);
        _resultListView.setOnItemClickListener(new DataItemClickListener());
        
    	_resultTextView = (TextView)findViewById(R.id.found_line_no_data_text_view); 
        
        m_lines_adapter = new LinesAdapter(this, R.layout.onbus_found_lines_row, values);
    	_resultListView.setAdapter(m_lines_adapter);
    	m_lines_adapter.notifyDataSetChanged();
    	
    	// For example, 3 lines give iTotalCount 3, so the list fills the parent and the no-data
    	// text is hidden; with 0 lines the list is gone and the text shows.
    	if(iTotalCount > 0)
    	{
    		_resultListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));  
    		_resultListView.setVisibility(View.VISIBLE);
    		_resultTextView.setVisibility(View.GONE);
    	}
    	else
    	{
    		_resultListView.setVisibility(View.GONE);
    		_resultTextView.setVisibility(View.VISIBLE);  
    	}
    	
    	_titleTextView = (TextView)findViewById(R.id.Menu_Found_Lines);
        _titleTextView.setText(_strScreenTitle);
       
     // Handle Header  and Footer layout
        _headerWebView = (WebView)findViewById(R.id.advertisement_header_image);
        _headerWebView.getSettings().setJavaScriptEnabled(true);
        
        // Header and footer each load only when an address comes back; DataWebViewClient keeps
        // later link taps inside the view.
        _headerUrl = MainMenu._instance.getAdvertiseAddress("OnBusStopFoundLines", "1");
        if(_headerUrl != null)
        {
        	_headerWebView.loadUrl(_headerUrl);
            _headerWebView.setWebViewClient(new DataWebViewClient());
        }    
        else
		{
			Log.d("[ERROR]", "Not Exist URL!");
		}        
        
    	_footerWebView = (WebView)findViewById(R.id.advertisement_footer_image);
        _footerWebView.getSettings().setJavaScriptEnabled(true);
        
        _footerUrl = MainMenu._instance.getAdvertiseAddress("OnBusStopFoundLines", "1");
        if(_footerUrl != null)
        {
        	_footerWebView.loadUrl(_footerUrl);
            _footerWebView.setWebViewClient(new DataWebViewClient());
        }  
        else
		{
			Log.d("[ERROR]", "Not Exist URL!");
		} 

        // Runs last and only on the path where the line list exists.
        super.initAdvertisementViews();
        
    } // end onCreate

	/**
	 * Set in onCreate, so it refers to the most recently created instance of this screen.
	 */
	public static OnBusStopFoundLines _instance;		    
	
	/**
	 * Takes the hour between the 'T' and the first colon, then the minutes up to the next colon:
	 * "T14:25:00" gives "14:25". If a colon is missing, substring throws, the error is swallowed,
	 * and the part not yet read is joined as "null".
	 */
	private String getScheduleTime(String basicData) 
	{
		String strHour = null;
		String strMinutes = null;
		
		int iFirstToken = basicData.indexOf("T");
		int iSecondToken = basicData.indexOf(":");
		try
		{
			strHour = basicData.substring(iFirstToken+1, iSecondToken);
			
			String strFirstToken = basicData.substring(iSecondToken+1, basicData.length());
			
			int iThirdToken = strFirstToken.indexOf(":");
			
			strMinutes = strFirstToken.substring(0, iThirdToken);
		}
		catch(Exception e)
		{
			
		}
		
		return strHour + ":" + strMinutes;
	}
	
	// Get bus time
	private void getBusTime(String LineList) {
			
		// Failures are only printed; the caller reads mlinesData whether or not the request
		// worked.
		try {
			getNextBusOnline(LineList);
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
		

	// Get online Bus time 
	private void getNextBusOnline(String LineList) throws MalformedURLException, IOException {
		// LineList is the "companyID:code,startPlaceID" text the adapter builds, put into the
		// request as given.
		LineNextBusParser lineNextBusParser;
		try {
			String strAvailableAddress = new StringBuilder("https://www.transitlines.example/OtobusimCoreApi/Engine.aspx?LoginName=YOUR_LOGIN_NAME&Password=YOUR_PASSWORD")
			.append("&DeviceTID=")
			.append(Constants.DeviceTID).append("&SoapAction=GetOnlineNextBusTime&LinesList=").append(LineList)
			.append("&LanguageID=").append(Constants.LanguageID).toString();

			System.out.println("getNextBusonLine lines:"+LineList);

		    /* Get a SAXParser from the SAXPArserFactory. */
		    SAXParserFactory spf = SAXParserFactory.newInstance();
		    SAXParser sp = spf.newSAXParser();

		    /* Get the XMLReader of the SAXParser we created. */
		    XMLReader xr = sp.getXMLReader();
		    /* Create a new ContentHandler and apply it to the XML-Reader*/
		    URL url = new URL(strAvailableAddress);
		    Log.v("TRANSITLINES", "URL is " + url.getHost() + url.getPath());
		    System.out.println("URL is:"+url.getHost()+url.getPath());
			lineNextBusParser = new LineNextBusParser();
		    xr.setContentHandler(lineNextBusParser);
		    try (InputStream in = url.openStream()) {
		    	xr.parse(new InputSource(in));
		    }
		   	
		} catch (Exception e) {
			e.printStackTrace();
		    Log.e("TRANSITLINES", "Exception caught while parsing xml: " + e.getClass());	
		}
		// The result comes from the parser's static getter, not the handler instance, which is why
		// adapter workers hold the class lock around this call and the read that follows.
		mlinesData = LineNextBusParser.getLines();
		
	}

	// Line Data Item Click Event
	 public class DataItemClickListener implements AdapterView.OnItemClickListener
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long index) 
			{	 
				OnBusStopFoundLines.this.onDataListItemClick(position);
			}
		}
	 
	public void onDataListItemClick(int position)
	{
		// The tapped line is captured final so the worker and the UI runnable can read its IDs and
		// names later.
		final Line tmpItem = m_lines_adapter.getItem(position);
					
		// Redraws the list. The next-bus times already fetched are kept.
		m_lines_adapter.notifyDataSetChanged();
		
		final String paramCompanyID         = tmpItem.getCompanyID();
		final String paramCompanyLineCode   = tmpItem.getCode(); 
		
		// The company line code is URL-encoded, while the company ID is appended as it is.
		final String strAddressForLineID = new StringBuilder("https://www.transitlines.example/OtobusimCoreApi/Engine.aspx?LoginName=YOUR_LOGIN_NAME&Password=YOUR_PASSWORD")
		    .append("&DeviceTID=").append(Constants.DeviceTID)
		    .append("&SoapAction=GetLineAlternatesDirections").append("&CompanyID=").append(paramCompanyID)
		    .append("&CompanyLineCode=").append(Utils.urlEncode(paramCompanyLineCode))
		    .append("&LanguageID=").append(Constants.LanguageID)
		    .toString();
				
		// Shown on the UI thread before the worker starts, and dismissed on every path the worker
		// takes.
		LoadingDialog.show();
		
		new Thread(new Runnable() {		
			
			public void run() {				
				try {					
					Thread.sleep(10);
	// Parse Line ID
					String strLineID = getLineID(strAddressForLineID);
					// Set before the emptiness check, so that screen's static field holds the
					// result even when it is empty.
					FoundDrivingPlacesByID.strLineID = strLineID;
					// An empty ID means getLineID's request or parse failed, so the dialog closes,
					// the cancel flag is cleared and the error alert is posted without opening the
					// route screen.
					if(strLineID.length() == 0 || strLineID == null) {
						
						LoadingDialog.dismiss();
						bIsSearchStop = false;
						ConnectionErrorMessageHandler.sendMessage(ConnectionErrorMessageHandler.obtainMessage());
						return;
					}
	// Parse Line Places By ID
					String strAddressForPlaces = getAvailableAddressForRoute(strLineID);	
					// Fills _placeData, or throws IOException, which the catch below turns into
					// the connection error.
					getRoute(strAddressForPlaces);
				} catch (Exception e) {
					e.printStackTrace();
					// A line with no ID entries or a failed place fetch shows the connection error,
					// not the route screen with the previous line's ID and places.
					LoadingDialog.dismiss();
					bIsSearchStop = false;
					ConnectionErrorMessageHandler.sendMessage(ConnectionErrorMessageHandler.obtainMessage());
					return;
				}	
				
				// If back was pressed during the fetch, the flag is only reset and nothing is
				// opened.
				if(bIsSearchStop) {
					bIsSearchStop = false;
				} else {
					
					// Built on the UI thread; the static start and end place IDs are set before
					// startActivity so the new screen can read them.
					runOnUiThread(new Runnable() {  
				        public void run() {  
									LoadingDialog.dismiss();
									Intent chooseIntent = new Intent(OnBusStopFoundLines.this, FoundDrivingPlacesByID.class);	
								
									String parmCompanyName = tmpItem.getOperatingCompanyName();		
									String parmLineName    = tmpItem.getName();
									
									chooseIntent.putExtra("LineNumber",  parmLineName);
									chooseIntent.putExtra("CompanyName", parmCompanyName);
									
									FoundDrivingPlacesByID.mStartPlaceID = tmpItem.getStartPlaceID();
									FoundDrivingPlacesByID.mEndPlaceID = tmpItem.getEndPlaceID();
									
									startActivity(chooseIntent);	
									bIsSearchStop = false;						
				        }
					});			
				}
			}
		}).start();
	}
	
	/**
	 * Created as a field on the UI thread, so its messages are handled there. Each what-0 message
	 * carries a Line, and only lines without an icon start a download thread, so a row redrawn
	 * before its icon arrives starts another download.
	 */
	Handler getViewHandler = new Handler() {
        public void handleMessage(Message msg) {        	
        	if (msg.what == 0) {
        		final Line fsItem = (Line) msg.obj;	
        		Drawable mIcon = fsItem.getIcon();
        		if(mIcon == null)        			
        		new Thread(new Runnable() {							
					public void run() {
						String mOperatingCompanyID = fsItem.getOperatingCompanyID();
						// The icon file is named by the operating company ID, with a .gif suffix.
						String strIconURL = "https://www.transitlines.example/otobusimmvc/Content/CompanyIcons/"+mOperatingCompanyID+".gif";
						Drawable mIcon = LoadImageFromWebOperations(strIconURL);	
        				// On success, the icon is stored on the Line and the list is redrawn, so
        				// the next getView shows it and its message does nothing. A null result
        				// leaves the icon unset, so the next draw tries again.
        				if(mIcon != null)
        				{
        					fsItem.setIcon(mIcon);
	        				runOnUiThread(new Runnable() {					
								public void run() {
									if(m_lines_adapter != null) {
										m_lines_adapter.notifyDataSetChanged();
									}						
								}
							});
        				}
        				else
        				{
        					fsItem.setIcon(null);
        				}
        			}
				}).start();	
        	}
        }
    };
    
    
	// Load Image from URL    
    private Drawable LoadImageFromWebOperations(String url) {
        // Any failure, including a bad address or an image that cannot be decoded, gives null, and
        // getView then keeps the default web icon.
        try (InputStream is = (InputStream) new URL(url).getContent()) {
            Drawable d = Drawable.createFromStream(is, "src name");
            return d;
        } catch (Exception e) {
         System.out.println("Exc="+e);
            return null;
        }
    }
	

	/**
	 * Null until onCreate creates it, hence the null check in the icon callback.
	 */
	private LinesAdapter m_lines_adapter;
	
	/**
	 * The next-bus text of each line, read and written on the UI thread. A line is put here with
	 * "" when its row is first drawn, and gets its text when the worker's fetch is done.
	 */
	private HashMap<Line, String> mNextBusTimes = new HashMap<Line, String>();
	
	/**
	 * Keeps its own reference to the line list so getView can read items by position.
	 */
	private class LinesAdapter extends ArrayAdapter<Line> 
	{
		private ArrayList<Line> items;

		public LinesAdapter(Context context, int textViewResourceId, ArrayList<Line> items) {
			super(context, textViewResourceId, items);			
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A recycled row view is reused; a new one is inflated only when none is offered.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.onbus_found_lines_row, null);
			}
						
			Line lineFileItem = items.get(position);
			if (lineFileItem != null) 
			{
				// For example, position 3 gives 1 and the first background color, and position 4
				// gives 0 and the second.
				iDecide = position % 2;
				String strNextBusTime = "";

	/***This is online get next bus time*/
				// Fetched on a worker thread the first time the line's row is drawn. The list is
				// redrawn once the time is in.
				if(mNextBusTimes.containsKey(lineFileItem)) {
					strNextBusTime = mNextBusTimes.get(lineFileItem);
				} else {
					// Storing "" before the worker starts stops later draws of this row, even ones
					// before the fetch ends, from starting another fetch; the row shows empty text
					// meanwhile.
					mNextBusTimes.put(lineFileItem, "");
					final Line busItem = lineFileItem;
					new Thread(new Runnable() {
						public void run() {
							String strNextBusTime = "";
							// mlinesData and the parser's list are shared, so one fetch reads them
							// at a time.
							synchronized(OnBusStopFoundLines.class) {
								// For company 3, code 10 and start place 77, the list sent is
								// "3:10,77".
								getBusTime(busItem.getCompanyID() +":" +busItem.getCode()+","+ busItem.getStartPlaceID());
								if(mlinesData != null && mlinesData.size() > 0) {
									// Only the first returned entry is used. An empty time, or one
									// that formats to "00:00", leaves the text empty; "T14:25:00"
									// gives the next_bus_online label followed by " 14:25".
									if(mlinesData.get(0).getDateTime().equals("") == false){
										String strTime = getScheduleTime(mlinesData.get(0).getDateTime());
										if(strTime.equals("00:00") == false){
											strNextBusTime = getString(R.string.next_bus_online)+" "+getScheduleTime(mlinesData.get(0).getDateTime());
									
										}
									}
							
								}
							}
							final String strTime = strNextBusTime;
							// The map is written and the list redrawn on the UI thread, so
							// mNextBusTimes is only touched there; the redraw then reads the text
							// through the containsKey branch.
							runOnUiThread(new Runnable() {
								public void run() {
									mNextBusTimes.put(busItem, strTime);
									m_lines_adapter.notifyDataSetChanged();
								}
							});
						}
					}).start();
				}
				strOperatingCompanyName = lineFileItem.getOperatingCompanyName();
				strStartPlaceName       = lineFileItem.getStartPlaceName();
				strEndPlaceName         = lineFileItem.getEndPlaceName();
				strLineName             = lineFileItem.getName();	

/** MakeView*/
				_iconImageView = (ImageView)v.findViewById(R.id.found_lines_image);

				_busCompanyTextView = (TextView)v.findViewById(R.id.found_lines_title);
		    	_busRoadTextView    = (TextView)v.findViewById(R.id.found_lines_bus_way);
		    	
		    	_busRowLinear      = (LinearLayout)v.findViewById(R.id.found_lines_row);
		    	
		    	_nextBusTextView    = (TextView)v.findViewById(R.id.next_bus_online);    	
		    	
		    	// Odd positions get the first color and even ones the second, giving alternating
		    	// rows.
		    	if(iDecide != 0)
		    	{
		    		_busCompanyTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
		    		_nextBusTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
		    		_busRoadTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
		    		_busRowLinear.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
		    	}
		    	else
		    	{
		    		_busCompanyTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
		    		_nextBusTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
		    		_busRoadTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
		    		_busRowLinear.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
		    	}
		    	
		    	
		    	
		    	Log.v("time",strNextBusTime);
		    	// The format string receives the line name and then the operating company name.
		    	_busCompanyTextView.setText(
			            			getString(R.string.str_foudlines_drivingmode, 
			            		                                 strLineName, 
			            		                                 strOperatingCompanyName));
		    	
		    	_nextBusTextView.setText(strNextBusTime);
		    	
		    	_busRoadTextView.setText(strStartPlaceName + " <-> " + strEndPlaceName);	    	

					// Load the company icon in the background if it is not cached yet
					Message msg = getViewHandler.obtainMessage(0);
	        		// The icon request is posted before the image is chosen; until the icon
	        		// arrives, the web drawable stands in.
	        		msg.obj = lineFileItem;
	        		msg.sendToTarget();		
	        		Drawable mIcon = lineFileItem.getIcon();
	        		if(mIcon == null)        		
				    	_iconImageView.setImageResource(R.drawable.web);
		        	else
		        		_iconImageView.setImageDrawable(mIcon);
				
			}

			return v;
		} // End getView 
	}
    
    /**
     * Builds the places request for a line ID returned by getLineID; the click worker uses it
     * right after that call.
     */
    public String getAvailableAddressForRoute(String lineID)
    {
    	return 	new StringBuilder("https://www.transitlines.example/OtobusimCoreApi/Engine.aspx?LoginName=YOUR_LOGIN_NAME&Password=YOUR_PASSWORD")		
	    .append("&DeviceTID=").append(Constants.DeviceTID)				      
	    .append("&SoapAction=GetLinePlacesByID").append("&LineID=").append(lineID)		      			      
	    .append("&LanguageID=").append(Constants.LanguageID)
	    .toString();     
    }
    
    /**
     * Returns "" when the request or parse fails. Otherwise it takes the first entry, removes
     * newlines and trims, so " 42\n" becomes "42".
     */
    private String getLineID(String address) throws MalformedURLException, IOException{   
    	LineIDParser myXMLHandler;
    	try {
			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			myXMLHandler = new LineIDParser();

			URL url = new URL(address);
			Log.v("TRANSITLINES", "URL is " + url.getHost() + url.getPath());

			xr.setContentHandler(myXMLHandler);
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TRANSITLINES", "Exception caught while parsing xml: " + e.getClass());
			return "";
		}
    	// With no entries, get(0) throws. The click worker catches that and shows the connection
    	// error.
    	ArrayList<LineID> data = myXMLHandler.getLineIDs();
    	String strLineID = (data.get(0).getLineID()).replace("\n", "").replace("\n", "").trim();
    	return strLineID;
    }
    
    public ArrayList<LinePlaceByID> _placeData = null;
    /**
     * Fills _placeData for the given places address, and leaves it unchanged when the fetch fails,
     * because the throw comes before the assignment.
     */
    private void getRoute(String address) throws MalformedURLException, IOException {
    	
		try {
			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			URL url = new URL(address);
			Log.v("TRANSITLINES", "URL is " + url.getHost() + url.getPath());
			LinePlaceParserByID myXMLHandler = new LinePlaceParserByID();
			xr.setContentHandler(myXMLHandler);
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TRANSITLINES", "Exception caught while parsing xml: "
					+ e.getClass());
			// The click worker then shows the connection error instead of stale places.
			throw new IOException(e);
		}

		// The result is read statically, as in the next-bus fetch, but only after a parse that
		// did not fail.
		_placeData = LinePlaceParserByID.getLinePlaces();	
    }    
    
    
/** Menu*/
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Android calls this each time the menu opens, so clearing first keeps the six items from
		// being added again.
		menu.clear();	
		menu.add(0, Constants.MENU_LINE_NUMBER, 0, R.string.main_menu_line_number).setShortcut('1', 'l').setIcon(R.drawable.menubylinename);
		menu.add(0, Constants.MENU_ORIGIN_DESTINATION, 1, R.string.main_menu_origin_destination).setShortcut('2', 'o').setIcon(R.drawable.menubyroute);
		menu.add(0, Constants.MENU_LINES_ADDRESS, 2, R.string.main_menu_line_address).setShortcut('3', 'a').setIcon(R.drawable.menubyplace);
		menu.add(0, Constants.MENU_PHONE_SERVICE, 3, R.string.main_menu_phone_service).setShortcut('4', 'p').setIcon(R.drawable.menucompanies);
		menu.add(0, Constants.MENU_SETTINGS, 4, R.string.main_menu_line_settings).setShortcut('5', 's').setIcon(R.drawable.settings);
		menu.add(0, Constants.MENU_USE_TERMS, 5, R.string.main_menu_use_terms).setShortcut('6', 't').setIcon(R.drawable.menuterms);
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Each item opens its screen on top of this one, which stays on the back stack; false is
	 * returned in every case.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case Constants.MENU_LINE_NUMBER:
        	Intent intentLineNumber = new Intent(OnBusStopFoundLines.this, LineNumber.class);
			startActivity(intentLineNumber);
            break;
        case Constants.MENU_ORIGIN_DESTINATION:   
        	Intent intentOrigin = new Intent(OnBusStopFoundLines.this, OriginDestination.class);
			startActivity(intentOrigin);
            break;            
        case Constants.MENU_LINES_ADDRESS:
        	Intent intentAddress = new Intent(OnBusStopFoundLines.this, ByAddress.class);
			startActivity(intentAddress);
            break;
        case Constants.MENU_PHONE_SERVICE:  
        	Intent intentPhoneService = new Intent(OnBusStopFoundLines.this, PhoneServicesActivity.class);
			startActivity(intentPhoneService);
            break; 
        case Constants.MENU_SETTINGS: 
        	Intent intentSettings = new Intent(OnBusStopFoundLines.this, Settings.class);
        	startActivity(intentSettings);
        	break;
        case Constants.MENU_USE_TERMS: 
        	Intent intentUseTerms = new Intent(OnBusStopFoundLines.this, UseTerms.class);
			startActivity(intentUseTerms);
            break;
		}
		return false;
	}
	
	private ProgressDialog LoadingDialog = null;
	
	/**
	 * Written by the dialog's back-key listener and read and cleared by the click worker; true
	 * means the current route search was cancelled.
	 */
	private boolean bIsSearchStop = false;
	
	/**
	 * Lets worker threads show the error alert on the UI thread; the message's content is ignored
	 * and the shared builder's text is set each time.
	 */
	Handler ConnectionErrorMessageHandler = new Handler() {
        public void handleMessage(Message msg) {        	
			validationAlertDialog.setMessage(OnBusStopFoundLines.this.getString(R.string.txt_internet_connection_error));
			validationAlertDialog.show();
        }
    };

	/**
	 * Loading the URL in the same view and returning true keeps link taps inside the header or
	 * footer instead of handing them to another app.
	 */
	private class DataWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
