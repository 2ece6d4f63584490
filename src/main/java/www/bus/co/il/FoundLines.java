/*
 * Shows the bus lines found by an earlier search screen and opens the directions of the line the
 * user taps. The list comes from the launching screen's static instance and is shown through
 * LinesAdapter. A tap builds a request URL and shows a progress dialog. A worker thread then
 * parses the XML reply into _directionData, and, unless the user backed out of the dialog, the UI
 * thread passes that list to FoundLinesDirection and starts it. Row drawing posts each Line to
 * getViewHandler, which downloads a missing company icon in the background and refreshes the list
 * when it arrives.
 */
package www.bus.co.il;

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

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import www.bus.co.il.common.Constants;
import www.bus.co.il.common.Utils;
import www.bus.co.il.datastructure.Line;
import www.bus.co.il.datastructure.LineDirection;
import www.bus.co.il.parser.LineDirectionParser;

public class FoundLines extends ActivityEx{
	/**
	 * Set in onCreate, so it refers to the most recently created instance of this screen.
	 */
	public static FoundLines _instance;
	
	private LinearLayout _mainLogoLinear = null;
	private LinearLayout _busRowLinear = null;
    private ListView _resultListView = null;
    private TextView _resultTextView = null;
    private TextView _titleTextView = null;
    private TextView _busCompanyTextView = null;
    private TextView _busRoadTextView = null;
    private ImageView _iconImageView = null;
    private WebView _headerWebView = null;
    private WebView _footerWebView = null;
    
    private String _headerUrl = "";
    private String _footerUrl = "";
    
    private String _strScreenTitle = "";
    /**
     * Taken from the "FromWhat" extra; "Line" or "ByAddress" selects which screen's static list is
     * shown.
     */
    private String _strFromWhat = "";
    private LinesAdapter m_lines_adapter;
    /**
     * onCreate replaces this with the source screen's own list object, so the adapter and that
     * screen share one list; any other FromWhat value keeps this empty list.
     */
    ArrayList<Line> values = new ArrayList<Line>();
    
    /**
     * Written by getView as position % 2 to pick the alternating row color.
     */
    private int iDecide = 0;
    /**
     * Row count; zero shows the no-data text instead of the list.
     */
    private int iTotalCount = 0;
    /**
     * Scratch values that getView overwrites for each row before formatting them into that row's
     * text views.
     */
    private String strOperatingCompanyName = "";
	private String strStartPlaceName = "";
	private String strEndPlaceName = "";
	private String strLineName = "";
	/**
	 * Reassigned by every getDirection call, even a failed one, and handed to
	 * FoundLinesDirection.values when the search is not cancelled.
	 */
	public ArrayList <LineDirection> _directionData = null;
	private ProgressDialog LoadingDialog = null;

	/**
	 * Shared between the dialog's key listener on the UI thread and the fetch thread; the worker
	 * clears it after reading it, so each cancel suppresses one result.
	 */
	private boolean bIsSearchStop = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.found_lines);
        
        _instance = this;  
        
        if(LoadingDialog == null) {
        	LoadingDialog = new ProgressDialog(this);
        }
    	LoadingDialog.setMessage(getResources().getText(R.string.txt_fetching_keywords));
    	LoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
    		@Override
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			// Back cancels the dialog and marks the running search as stopped; returning false
    			// leaves the key to the dialog's normal handling.
    			if(keyCode == KeyEvent.KEYCODE_BACK) {
    				LoadingDialog.cancel();
    				bIsSearchStop = true;
    			}
    			return false;
    		}
    	});
        
        Intent receiveIntent = getIntent();
    	// The intent must carry "FromWhat", since the equals calls below need a non-null value.
    	_strFromWhat = receiveIntent.getStringExtra("FromWhat");
    	_strScreenTitle = receiveIntent.getStringExtra("Title");
        
        if(_strFromWhat.equals("Line")) {
        	values = LineNumber._instance._linesData;
        }else if(_strFromWhat.equals("ByAddress")){
        	values = ByAddress._instance._linesData;
        }
        
        // A null list from the source screen skips all view setup, including initAdvertisementViews.
        if(values != null) {
            // Both branches set iTotalCount to values.size().
            if(values.size() == 0) {
            	iTotalCount = 0;
            }else {
            	iTotalCount = values.size();
            }
            
            _mainLogoLinear = (LinearLayout)findViewById(R.id.Main_Logo_LinearLayout);
            _mainLogoLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent chooseIntent = new Intent(FoundLines.this, MainMenu.class);
					// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainMenu in the
					// task, and finish closes this screen as well.
					chooseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(chooseIntent);    	            	
	            	finish();
				}
            });
    
            _resultListView = (ListView)findViewById(R.id.found_line_list_view);
            _resultListView.setOnItemClickListener(new DataItemClickListener());          
            _resultTextView = (TextView)findViewById(R.id.found_line_no_data_text_view);

     		if(iTotalCount > 0 ) {
			    // The adapter is created only when there are rows, so onDataListItemClick and the
			    // icon refresh rely on this branch.
			    m_lines_adapter = new LinesAdapter(FoundLines.this,R.layout.found_lines_row,values);
			    _resultListView.setAdapter(m_lines_adapter);
		        m_lines_adapter.notifyDataSetChanged();
		        _resultListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		        _resultListView.setVisibility(View.VISIBLE);
		        _resultTextView.setVisibility(View.GONE);
		        
     		}else {
     			_resultListView.setVisibility(View.GONE);
     			_resultTextView.setVisibility(View.VISIBLE);
     		}

     		_titleTextView = (TextView)findViewById(R.id.Menu_Found_Lines);
     		_titleTextView.setText(_strScreenTitle);
            
            _headerWebView = (WebView)findViewById(R.id.advertisement_header_image);
            // JavaScript is enabled for the advertisement pages in both WebViews.
            _headerWebView.getSettings().setJavaScriptEnabled(true);
            
            // MainMenu._instance is read directly; a null address leaves the WebView empty and
            // only logs. Header and footer ask for the same screen name and slot "1".
            _headerUrl = MainMenu._instance.getAdvertiseAddress("FoundLines", "1");
            if(_headerUrl != null) {
            	_headerWebView.loadUrl(_headerUrl);
            	// The client keeps clicked ad links inside this WebView.
            	_headerWebView.setWebViewClient(new DataWebViewClient());
            }else {
            	Log.d("[ERROR]","Not Exist URL!");
            }
            
            _footerWebView = (WebView)findViewById(R.id.advertisement_footer_image);
            _footerWebView.getSettings().setJavaScriptEnabled(true);
            
            _footerUrl = MainMenu._instance.getAdvertiseAddress("FoundLines", "1");
            if(_footerUrl != null) {
            	_footerWebView.loadUrl(_footerUrl);
            	_footerWebView.setWebViewClient(new DataWebViewClient());
            }else {
            	Log.d("[ERROR]","Not Exist URL!");
            }
            
            super.initAdvertisementViews();
        }
    }
    
    /**
     * Reads the tapped Line and builds its URL on the UI thread, then fetches on a new thread so
     * the network call stays off the main thread. The values are copied into final locals because
     * the runnables capture them.
     */
    public void onDataListItemClick(int position) {
	    final Line tmpItem = m_lines_adapter.getItem(position);
		m_lines_adapter.notifyDataSetChanged();
		final String paramCompanyID = tmpItem.getCompanyID();
		final String paramCompanyLineCode = tmpItem.getCode();
		final String paramCompanyName = tmpItem.getOperatingCompanyName();
		final String strAvailableAddress = getAvailableAddressForDirection(paramCompanyID, paramCompanyLineCode);
				
		LoadingDialog.show();
		
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(10);
					
					// getDirection catches its own parsing and network errors, so a failed fetch
					// still reaches the code below with whatever _directionData the parser gives.
					getDirection(strAvailableAddress);
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				// On cancel, no screen opens and the flag is reset so the next tap starts clean;
				// the key listener has already cancelled the dialog.
				if(bIsSearchStop == true) {
					bIsSearchStop = false;
				}else {
					runOnUiThread(new Runnable() {
						public void run() {
		    				LoadingDialog.dismiss();

							Intent chooseIntent = new Intent(FoundLines.this, FoundLinesDirection.class);
				  			chooseIntent.putExtra("CompanyID", paramCompanyID);
				  			chooseIntent.putExtra("CompanyLineCode", paramCompanyLineCode);
				  			chooseIntent.putExtra("LineNumber", tmpItem.getName());
				  			chooseIntent.putExtra("CompanyName", paramCompanyName);
				  			
				  			// The direction list goes through a static field, not the intent, and
				  			// is set before startActivity.
				  			FoundLinesDirection.values = _directionData;
	                        startActivity(chooseIntent); 
	                        
			                bIsSearchStop = false;
						}
					});
				}
			}
		}).start();
    }

	/**
	 * The row position passed on indexes the adapter, which holds the same list as values.
	 */
	public class DataItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	onDataListItemClick(position);
        }
    }
    
    /**
     * Opens the URL's content as a stream and decodes it into a Drawable. Any exception is printed
     * and gives null, and the stream is closed by try-with-resources.
     */
    private Drawable LoadImageFromWebOperations(String url) {
	    try (InputStream is = (InputStream) new URL(url).getContent()) {
	    Drawable d = Drawable.createFromStream(is, "src name");
	    return d;
	    } catch (Exception e) {
	    System.out.println("Exc="+e);
	    return null;
	    }
    }
    
    /**
     * The Handler is created with this activity, so its messages run on the UI thread. Message 0
     * carries a Line. If that Line has no icon, a new thread downloads the company icon, stores it
     * on the Line and refreshes the adapter. The redraw posts the message again, but the icon is
     * then non-null, so nothing more is fetched.
     */
    Handler getViewHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	if(msg.what == 0) {
	   	        final Line fsItem = (Line)msg.obj;
		    	Drawable mIcon = fsItem.getIcon();
		    	if(mIcon == null) { // Fetch the company icon when the line has none yet.
				    new Thread(new Runnable() {
				        public void run() {
				        	String mOperatingCompanyID = fsItem.getOperatingCompanyID();
				    	    // The icon URL ends with the operating company ID plus ".gif"; an ID
				    	    // of 12 gives ".../CompanyIcons/12.gif".
				    	    String iconUrl = "https://www.transit-host.example/otobusimmvc/Content/CompanyIcons/"+mOperatingCompanyID+".gif";
				    	    Drawable d = LoadImageFromWebOperations(iconUrl);
				    	    if(d != null) {
				    	    	fsItem.setIcon(d);
				    	    	runOnUiThread(new Runnable() {
				                    public void run() {
				                    	if(m_lines_adapter != null) {
				                    		m_lines_adapter.notifyDataSetChanged();
				                    	}
				                    }
				    	    	});
				    	    }else {
				    	    	// After a failed download the icon stays null, so the next getView
				    	    	// for this line posts the message again and retries.
				    	    	fsItem.setIcon(null);
				    	    }
				        }
				    }).start();
		    	}
			}
	    }
	};
	
    /**
     * Keeps its own reference to the list it was given and reads rows from it by position.
     */
    private class LinesAdapter extends ArrayAdapter<Line> {
        private ArrayList<Line> items;
        public LinesAdapter(Context context, int textViewResourceId, ArrayList<Line> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row view is reused; a new one is inflated only when none is passed
                // in.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.found_lines_row, null);
                }
                Line lineFileItem = items.get(position);
                if (lineFileItem != null) {
					// Odd positions get LINE_FIRST_BACKGROUND_COLOR and even positions
					// LINE_SECOND: row 0 gets SECOND, row 1 gets FIRST.
					iDecide = position%2;
					
					strOperatingCompanyName = lineFileItem.getOperatingCompanyName();
					strStartPlaceName = lineFileItem.getStartPlaceName();
					strEndPlaceName = lineFileItem.getEndPlaceName();
					strLineName = lineFileItem.getName();

					_iconImageView = (ImageView)v.findViewById(R.id.found_lines_image);
                    _busCompanyTextView = (TextView)v.findViewById(R.id.found_lines_title);                 
                    _busRoadTextView = (TextView)v.findViewById(R.id.found_lines_bus_way);
                    _busRowLinear = (LinearLayout)v.findViewById(R.id.found_lines_row);

                    if(iDecide != 0) {
                        _busCompanyTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
                        _busRoadTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
                        _busRowLinear.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
                    }else {
                        _busCompanyTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
                        _busRoadTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
                        _busRowLinear.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
                    }
                     
                    // The line name and company name are the format arguments of the
                    // str_foudlines_drivingmode string resource.
                    _busCompanyTextView.setText(getString(R.string.str_foudlines_drivingmode,strLineName,strOperatingCompanyName));
                    
                    // Shows both ends of the route, e.g. "Central Station <-> Airport".
                    _busRoadTextView.setText(strStartPlaceName+" <-> "+strEndPlaceName);
                    
                    /* Control Icon Information*/
                    Message msg = getViewHandler.obtainMessage(0);
                	// The message is handled after this method returns, so a row without an icon
                	// shows the "web" drawable until the download finishes and the adapter
                	// redraws.
                	msg.obj = lineFileItem;
                	msg.sendToTarget();
                	Drawable mIcon = lineFileItem.getIcon();
                    if(mIcon == null) {
                    	_iconImageView.setImageResource(R.drawable.web);
                    }else {
                    	_iconImageView.setImageDrawable(mIcon);
                    }
                }
                return v;
        }
    }
    
    /**
     * Builds the GetLineAlternatesDirectionsGrouped request for one line. Only the line code is
     * URL-encoded; the company ID and the Constants values are appended as they are.
     */
    private String getAvailableAddressForDirection(String companyID, String CompanyLineCode) {
    	StringBuffer buffer = new StringBuffer();

    	buffer.append("https://www.transit-host.example/OtobusimCoreApi/Engine.aspx?");
    	buffer.append("LoginName=LOGIN_NAME_PLACEHOLDER");
    	buffer.append("&Password=PASSWORD_PLACEHOLDER");
    	buffer.append("&DeviceTID=" + Constants.DeviceTID);
    	buffer.append("&SoapAction=GetLineAlternatesDirectionsGrouped");
    	buffer.append("&CompanyID=" + companyID);
    	buffer.append("&CompanyLineCode=" +Utils.urlEncode(CompanyLineCode));
    	buffer.append("&LanguageID=" + Constants.LanguageID);

    	return buffer.toString();
    }
    
    /**
     * Fetches the address and feeds the XML into a SAX reader whose content handler is a new
     * LineDirectionParser. Any exception in setup, connection or parsing is logged and swallowed.
     */
    private void getDirection(String address) throws MalformedURLException, IOException {
		SAXParserFactory spf;
		SAXParser sp;
		XMLReader xr;	
		try {
			spf = SAXParserFactory.newInstance();
			   sp = spf.newSAXParser();
			   xr = sp.getXMLReader();
			   // Do not resolve external entities; ignore parsers that lack these features.
			   try {
				   xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				   xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			   } catch (Exception ignored) {
			   }
			   URL url = new URL(address);
			   // The query string carries the login credentials, so only host and path are logged.
			   Log.v("TRANSIT.APP","URL is "+url.getHost()+url.getPath());
			   LineDirectionParser myXMLHandler = new LineDirectionParser();
			   xr.setContentHandler(myXMLHandler);

			   // The stream is closed after parsing, whether or not parse throws.
			   try (InputStream in = url.openStream()) {
				   xr.parse(new InputSource(in));
			   }

		} catch (Exception e) {
			e.printStackTrace();
				Log.e("TRANSIT.APP","Exception caught while parsing xml: "+e.getClass());
		}

		// The result comes from a static getter on LineDirectionParser, not from myXMLHandler, and
		// is assigned even when parsing failed.
		_directionData = LineDirectionParser.getLineDirections();
    }
    
    /*
     * Menu section.
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time it is shown, so items are not added twice.
		menu.clear();
		
		// All six items are in group 0 with orders 0 to 5, and each has a numeric and a letter
		// shortcut.
		menu.add(0, Constants.MENU_LINE_NUMBER, 0, R.string.main_menu_line_number).setShortcut('1','l').setIcon(R.drawable.menubylinename);
		menu.add(0, Constants.MENU_ORIGIN_DESTINATION, 1, R.string.main_menu_origin_destination).setShortcut('2','o').setIcon(R.drawable.menubyroute);
		menu.add(0, Constants.MENU_LINES_ADDRESS, 2, R.string.main_menu_line_address).setShortcut('3','a').setIcon(R.drawable.menubyplace);
		menu.add(0, Constants.MENU_PHONE_SERVICE, 3, R.string.main_menu_phone_service).setShortcut('4','p').setIcon(R.drawable.menucompanies);
		menu.add(0, Constants.MENU_SETTINGS, 4, R.string.main_menu_line_settings).setShortcut('5','s').setIcon(R.drawable.settings);
		menu.add(0, Constants.MENU_USE_TERMS, 5, R.string.main_menu_use_terms).setShortcut('6','t').setIcon(R.drawable.menuterms);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intentLineNumber, intentUseTerms;
		Intent intentOrigin, intentAddress;
		Intent intentPhoneService, intentSettings;
		
		// Each item starts its screen on top of this one without finishing FoundLines.
		switch (item.getItemId()) {
		case Constants.MENU_LINE_NUMBER:
			intentLineNumber = new Intent(FoundLines.this, LineNumber.class);
			startActivity(intentLineNumber);
			break;
		case Constants.MENU_ORIGIN_DESTINATION:
			intentOrigin = new Intent(FoundLines.this, OriginDestination.class);
			startActivity(intentOrigin);
			break;
		case Constants.MENU_LINES_ADDRESS:
			intentAddress = new Intent(FoundLines.this, ByAddress.class);
			startActivity(intentAddress);
			break;
		case Constants.MENU_PHONE_SERVICE:
			intentPhoneService = new Intent(FoundLines.this, PhoneServicesActivity.class);
			startActivity(intentPhoneService);
			break;
		case Constants.MENU_SETTINGS:
			intentSettings = new Intent(FoundLines.this, Settings.class);
			startActivity(intentSettings);
			break;
		case Constants.MENU_USE_TERMS:
			intentUseTerms = new Intent(FoundLines.this, UseTerms.class);
			startActivity(intentUseTerms);
			break;
		default:
			break;
		}

		// Returns false for every item, including handled ones.
		return false;
	}

	private class DataWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link in the same WebView; returning true tells the WebView the load is
			// already handled.
			view.loadUrl(url);
			return true;
		}
	}
}
