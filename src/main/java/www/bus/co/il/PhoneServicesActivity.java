/*
 * Shows a phone directory of operating companies: each row gives a company's names and two phone
 * numbers, and a tap on a row dials that company's direct number. onCreate builds the dialogs and
 * views, shows a progress dialog and starts a worker thread that runs getPhoneServices.
 * getPhoneServices parses the XML list into mPhoneServiceData and posts viewResult to the UI
 * thread, which binds the list through PhoneServiceAdapter. Each row bind sends a message to
 * getViewHandler, which downloads a missing company icon on its own thread and refreshes the
 * adapter once the icon is stored on the item.
 */
package www.bus.co.il;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import www.bus.co.il.datastructure.PhoneService;
import www.bus.co.il.parser.PhoneServicesParser;

public class PhoneServicesActivity extends ActivityEx  {
	private LinearLayout _mainLogoLinear = null;
	private ListView _resultListView = null;
	private TextView _resultTextView = null;
	private TextView _titleTextView = null;
	private WebView _headerWebView = null;
	private WebView _footerWebView = null;
	private String _headerUrl = "";
	private String _footerUrl = "";	
	private String _strScreenTitle = "";
	/**
	 * Row parity written by getView; an odd position picks the first background color and an even
	 * one the second.
	 */
	private int iDecide = 0;
	/**
	 * Number of loaded entries; set only by viewResult and checked there and in onCreate to choose
	 * between the list and the no-data text.
	 */
	private int iTotalCount = 0;
	private LinearLayout linearCentralPhone = null;		
	/**
	 * Shown before the worker thread starts and dismissed on every exit path of that thread.
	 */
	private ProgressDialog LoadingDialog = null;
	/**
	 * Builder for the warning alert, reused by ConnectionErrorMessageHandler, which only sets the
	 * message text before showing it.
	 */
	private AlertDialog.Builder validationAlertDialog	= null;	
	/**
	 * Created only by viewResult or onCreate when entries exist; stays null until then, which the
	 * icon refresh and row clicks rely on.
	 */
	private PhoneServiceAdapter m_phone_service_adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phoneservices);
				
		_strScreenTitle = getString(R.string.title_phoneservice); 		
		
		if (LoadingDialog == null)
			LoadingDialog = new ProgressDialog(this);			 
		LoadingDialog.setMessage(getResources().getText(R.string.txt_fetching_keywords));
		// The Back key cancels the loading dialog; returning false lets the key go on to its
		// default handling.
		LoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK)
						LoadingDialog.cancel();
					return false;
				}
			}); 
		
		if (validationAlertDialog == null)
			validationAlertDialog = new AlertDialog.Builder(this);
		validationAlertDialog.setIcon(R.drawable.ic_dialog_alarm);
		validationAlertDialog.setTitle(R.string.txt_warning);
		// The OK button has an empty handler, so pressing it only closes the alert.
		validationAlertDialog.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});	
		
		_mainLogoLinear = (LinearLayout) findViewById(R.id.Main_Logo_LinearLayout);
		_mainLogoLinear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent chooseIntent = new Intent(PhoneServicesActivity.this, MainMenu.class);
				// CLEAR_TOP removes the activities above the main menu from the stack, and
				// finish() removes this screen too.
				chooseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(chooseIntent);
				finish();
			}					
		});
		
		linearCentralPhone = (LinearLayout) findViewById(R.id.linearLayout_CentralPhone);
		linearCentralPhone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callPhone(Constants.CentralPhoneNumber);
			}					
		});							
		
		_resultListView = (ListView) findViewById(R.id.phone_services_list_view);
		_resultListView.setOnItemClickListener(new DataItemClickListener());
		_resultTextView = (TextView) findViewById(R.id.phone_services_no_data_text_view);			

		// On a fresh instance iTotalCount still holds 0 here, so the no-data text shows until
		// viewResult runs with loaded entries.
		if (iTotalCount > 0) {
			m_phone_service_adapter = new PhoneServiceAdapter(this, R.layout.found_lines_row, mPhoneServiceData);
			_resultListView.setAdapter(m_phone_service_adapter);
			m_phone_service_adapter.notifyDataSetChanged();
            _resultListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            _resultListView.setVisibility(View.VISIBLE);
            _resultTextView.setVisibility(View.GONE);
        } else {
        	_resultListView.setVisibility(View.GONE);
        	_resultTextView.setVisibility(View.VISIBLE);		        	
        }

		_titleTextView = (TextView) findViewById(R.id.Menu_Phone_Services);
		_titleTextView.setText(_strScreenTitle);		    
		
	    _headerWebView = (WebView) findViewById(R.id.advertisement_header_image);
	    _headerWebView.getSettings().setJavaScriptEnabled(true);	    
	    // Header and footer ask for the same advertisement address; a null result skips loading
	    // and only logs.
	    _headerUrl = MainMenu._instance.getAdvertiseAddress("FoundLines", "1");     
	    if (_headerUrl != null) {
	    	_headerWebView.loadUrl(_headerUrl);	    		 	    	
	        _headerWebView.setWebViewClient(new DataWebViewClient());
	    } else {
	    	Log.d("[ERROR]", "Not Exist URL!");
	    }
	    
	    _footerWebView = (WebView) findViewById(R.id.advertisement_footer_image);
	    _footerWebView.getSettings().setJavaScriptEnabled(true);	    
	    _footerUrl = MainMenu._instance.getAdvertiseAddress("FoundLines", "1");
	    if (_footerUrl != null) {
	    	_footerWebView.loadUrl(_footerUrl);	    		 	    	
	        _footerWebView.setWebViewClient(new DataWebViewClient());
	    } else {
	    	Log.d("[ERROR]", "Not Exist URL!");
	    }
	    
  	    
		// The dialog must be showing before the worker starts, because the worker dismisses it on
		// each exit path.
		LoadingDialog.show();	
		
		// The worker thread fetches and parses the list, and getPhoneServices posts viewResult
		// to the UI thread, which touches the views. A failure dismisses the loading dialog and
		// queues the connection-error alert.
		Thread t_init = new Thread(new Runnable() {  
			public void run() {   
				try {
					// Short pause before the network fetch begins.
					Thread.sleep(100);
					
					// A false result means the fetch or parse failed and viewResult was not
					// posted.
					if (!getPhoneServices()) {
						LoadingDialog.dismiss();
						ConnectionErrorMessageHandler.sendMessage(ConnectionErrorMessageHandler.obtainMessage());								
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					LoadingDialog.dismiss();
					ConnectionErrorMessageHandler.sendMessage(ConnectionErrorMessageHandler.obtainMessage());								
					return;							
				}
				
				// On success viewResult has already been queued on the UI thread, so only the
				// dialog is closed here.
				LoadingDialog.dismiss();	
			}
		});		
		t_init.start();		    
        // Runs right after the worker starts, without waiting for the list to load.
        super.initAdvertisementViews();
	}
	
	/**
	 * Passes the tapped row position to onDataListItemClick.
	 */
	public class DataItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
			onDataListItemClick(position);
		}	
	}
	
	private class DataWebViewClient extends WebViewClient {
	    /**
	     * Loads every link inside the same WebView and returns true, so no other app is opened for
	     * an advertisement link.
	     */
	    public boolean shouldOverrideUrlLoading(WebView view, String url){
	        view.loadUrl(url);
	        return true;
	    }
	}	
	
	/**
	 * Runs on the UI thread after a successful parse; a null list leaves the views unchanged.
	 * Example: 3 entries give iTotalCount 3, a new adapter and a visible list, while 0 entries
	 * hide the list and show the no-data text.
	 */
	public void viewResult() {
		
		if(mPhoneServiceData != null) {
			if (mPhoneServiceData.size() == 0)
				iTotalCount = 0;
			else
				iTotalCount = mPhoneServiceData.size(); 
			
			if (iTotalCount > 0) {
				m_phone_service_adapter = new PhoneServiceAdapter(this, R.layout.found_lines_row, mPhoneServiceData);
				_resultListView.setAdapter(m_phone_service_adapter);
				m_phone_service_adapter.notifyDataSetChanged();
				_resultListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				_resultListView.setVisibility(View.VISIBLE);
				_resultTextView.setVisibility(View.GONE);		        	
			} else {
				_resultListView.setVisibility(View.GONE);
	        	_resultTextView.setVisibility(View.VISIBLE);		        	
	        }
		}
	}	
	
	/**
	 * Builds the request address, streams its XML through a SAX parser into PhoneServicesParser,
	 * stores the result and posts viewResult. Any exception inside is caught, logged and turned
	 * into false, so callers see a boolean rather than the declared exceptions in practice.
	 */
	private boolean getPhoneServices() throws MalformedURLException, IOException 
	{
    	// initialize Parser
    	String address = "https://www.transit.example/OtobusimCoreApi/Engine.aspx?" + "LoginName=YOUR_LOGIN_NAME" + "&Password=YOUR_PASSWORD" + "&DeviceTID=" + Constants.DeviceTID + "&SoapAction=GetCompanies" + "&LanguageID=" + Constants.LanguageID; 
    	// Acts as the SAX content handler; it holds the parsed entries once parse returns.
    	PhoneServicesParser oldParser = new PhoneServicesParser();
    	try {
    		/* Set up the Tokenizer */
    		SAXParserFactory spf = SAXParserFactory.newInstance();    		
    		SAXParser sp = spf.newSAXParser();
    		
    		/* Get the XMLReader of the SAXParser we created. */
    		XMLReader xr = sp.getXMLReader();
    		
    		/* Apply the ContentHandler to the XML-Reader */
    		URL url = new URL(address);
    		Log.v("TRANSIT","URL is " + url.toString());
    		xr.setContentHandler(oldParser);
    		// The try-with-resources closes the connection stream even when parsing throws.
    		try (InputStream in = url.openStream()) {
    			xr.parse(new InputSource(in));
    		}
    		
     	} catch (Exception e) {
    		e.printStackTrace();
    		Log.e("TRANSIT", "Exception caught while parsing xml: " + e.getClass());
    		return false;
    	}
	    
		// The field is written on the worker thread before viewResult is posted, so the UI-thread
		// call reads the new list.
		mPhoneServiceData = oldParser.getPhoneServices();
		runOnUiThread(new Runnable() {
			public void run() {
				viewResult();
			}
		});		    	

		return true;
	}
	
	/**
	 * Written by the worker in getPhoneServices and read on the UI thread by viewResult and by
	 * onCreate.
	 */
	public ArrayList<PhoneService> mPhoneServiceData = null;								
	
    /**
     * Created during field initialization, so it handles messages on the thread that builds the
     * activity. Message 0 carries a PhoneService; when its icon is null a new thread downloads the
     * company icon named by the item ID, stores it on the item and refreshes the adapter. Other
     * message codes are ignored.
     */
    Handler getViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {    
        	// Only code 0, sent by getView, triggers an icon fetch.
        	if(msg.what == 0)
        	{
        		final PhoneService phoneServiceItem = (PhoneService)msg.obj;
        		Drawable mIcon = phoneServiceItem.getIcon();
        		
        		// An item that already has an icon needs no download, so rebinding rows after the
        		// refresh starts no new threads.
        		if(mIcon == null) {        	        		
                    new Thread(new Runnable() {
                        public void run() {                  	                     	
                             String mOperatingCompanyID = phoneServiceItem.getID();

                             String imageUrl = "https://www.transit.example/otobusimmvc/Content/CompanyIcons/"+mOperatingCompanyID+".gif";

                           	
                             Drawable drawable = null;
                             
                             if(imageUrl != null && imageUrl.length() > 0)	
                             {
                            	 drawable = LoadImageFromWebOperations(imageUrl);
                             }

                             // After setIcon the UI-thread refresh rebinds the rows, and getView
                             // then shows the stored drawable instead of the placeholder.
                             if(drawable != null) {
                            	 phoneServiceItem.setIcon(drawable);         		                         		
                            	 runOnUiThread(new Runnable() {
                                     public void run() {
                                    	 // Guarded because the adapter is null until viewResult
                                    	 // has created it.
                                    	 if (m_phone_service_adapter != null)
                                    		 m_phone_service_adapter.notifyDataSetChanged();
                                     }
                                 });
                             } else {
                            	 // A failed download leaves the icon null, so the placeholder
                            	 // stays and a later bind of the row tries the download again.
                            	 phoneServiceItem.setIcon(null);
                             }
                        }
                    }).start();
        		}
        	}
        }
    };	
    	
    /**
     * Binds PhoneService entries to the phone_service_row layout, alternating row colors and
     * filling in icons once they load.
     */
    private class PhoneServiceAdapter extends ArrayAdapter<PhoneService> {

            private ArrayList<PhoneService> items;

            public PhoneServiceAdapter(Context context, int textViewResourceId, ArrayList<PhoneService> items) {
                    super(context, textViewResourceId, items);
                    // Keeps the same list object handed to the superclass; getView reads rows from
                    // it by position.
                    this.items = items;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                    View v = convertView;
                    
                    // A recycled row view is reused; a new one is inflated only when none is
                    // given.
                    if (v == null) {
                    	LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = vi.inflate(R.layout.phone_service_row, null);
                    }
                    
                    final PhoneService phoneServiceItem = items.get(position);
                    
                    if (phoneServiceItem != null) {                    	
                    	
                		// Example: position 0 gives 0 and the second color, position 1 gives 1 and
                		// the first, so adjacent rows alternate.
                		iDecide = position%2;                    	                    	
                    	
                    	String strCompanyName = phoneServiceItem.getName();
                    	String strCompanyFullName = phoneServiceItem.getFullName();
                    	// Both numbers follow the localized label, separated by two spaces.
                    	String strPhoneNumbers = getString(R.string.str_phones) + " " + phoneServiceItem.getPhone1() + "  " + phoneServiceItem.getPhone2();
 
                        ImageView iconImageView = (ImageView) v.findViewById(R.id.phone_service_image);
                        final TextView companyTextView = (TextView) v.findViewById(R.id.phone_service_title);
                        final TextView companyFullNameTextView = (TextView) v.findViewById(R.id.phone_service_fullname);
                        final TextView phoneNumberTextView = (TextView) v.findViewById(R.id.phone_service_phonenumber);
                    	LinearLayout rowLiner = (LinearLayout) v.findViewById(R.id.phone_service_row);
                    	
                		if (iDecide != 0) {
                			companyTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
                			companyFullNameTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
                			phoneNumberTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
                			rowLiner.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
                		} else {
                			companyTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
                			companyFullNameTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
                			phoneNumberTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
                			rowLiner.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
                		}                    	

                        companyTextView.setText(strCompanyName);
                        companyFullNameTextView.setText(strCompanyFullName);
                        phoneNumberTextView.setText(strPhoneNumbers);
                        
                        // ask the handler to fetch the company icon in the background
                        Message msg = getViewHandler.obtainMessage(0);
                        // The handler gets the item itself, so a downloaded icon is stored on the
                        // object this row displays.
                        msg.obj = phoneServiceItem;
                        msg.sendToTarget();
                        
                        // Reads the icon right after the message is sent; a download finishes
                        // later, so the first bind shows the placeholder.
                        Drawable mIcon = phoneServiceItem.getIcon();
                        if(mIcon == null) {
                        	iconImageView.setImageResource(R.drawable.web);
                        } else {
                        	iconImageView.setImageDrawable(mIcon);
                        }
                    }
                    
                    return v;
            }
    }
    
	/**
	 * Dials the direct number of the entry at the tapped position; expects the adapter to exist,
	 * which holds once rows are shown.
	 */
	public void onDataListItemClick(int position) {
		PhoneService phoneServiceItem = m_phone_service_adapter.getItem(position);
		m_phone_service_adapter.notifyDataSetChanged();			
		
		String directDialPhoneNumber = phoneServiceItem.getDirectDialPhone();
		callPhone(directDialPhoneNumber);
	}				
	
	/**
	 * Builds a tel: URI from the number and starts ACTION_CALL, which dials at once rather than
	 * opening the dialer.
	 */
	public void callPhone(String phoneNumber) {
		String url = "tel:" + phoneNumber;
	    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
	    startActivity(intent);
	}		
	
	/**
	 * Fetches the URL content as a stream and decodes it into a Drawable; any failure is printed
	 * and yields null, which the icon thread treats as a failed download.
	 */
	private Drawable LoadImageFromWebOperations(String url) {
        try (InputStream is = (InputStream) new URL(url).getContent()) {
            return Drawable.createFromStream(is, "src name");
        } catch (Exception e) {
            System.out.println("Exc="+e);
            return null;
        }
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time it is prepared, so entries are never
		// duplicated.
		menu.clear();
		
		menu.add(0, Constants.MENU_LINE_NUMBER, 0, R.string.main_menu_line_number).setShortcut('1', 'l').setIcon(R.drawable.menubylinename);
		menu.add(0, Constants.MENU_ORIGIN_DESTINATION, 1, R.string.main_menu_origin_destination).setShortcut('2', 'o').setIcon(R.drawable.menubyroute);		
		menu.add(0, Constants.MENU_LINES_ADDRESS, 2, R.string.main_menu_line_address).setShortcut('3', 'a').setIcon(R.drawable.menubyplace);		
			
		// Order values jump from 2 to 4; this keeps the relative order of the five entries.
		menu.add(0, Constants.MENU_SETTINGS, 4, R.string.main_menu_line_settings).setShortcut('5', 's').setIcon(R.drawable.settings);
		menu.add(0, Constants.MENU_USE_TERMS, 5, R.string.main_menu_use_terms).setShortcut('6', 't').setIcon(R.drawable.menuterms);		
		return super.onPrepareOptionsMenu(menu);
	}		
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu choice opens its screen and finishes this one, so Back does not return to the
		// phone list.
		switch (item.getItemId()) {
			case Constants.MENU_LINE_NUMBER:
				Intent intentLineNumber = new Intent(this, LineNumber.class);
				startActivity(intentLineNumber);
				finish();
				break;
				
			case Constants.MENU_ORIGIN_DESTINATION:
				Intent intentOrigin = new Intent(this, OriginDestination.class);
				startActivity(intentOrigin);
				finish();				
				break;
				
			case Constants.MENU_LINES_ADDRESS:
				Intent intentAddress = new Intent(this, ByAddress.class);
				startActivity(intentAddress);
				finish();				
				break;
				
			case Constants.MENU_SETTINGS:
				Intent intentSettings = new Intent(this, Settings.class);
				startActivity(intentSettings);
				finish();				
				break;
				
			case Constants.MENU_USE_TERMS:
				Intent intentUseTerms = new Intent(this, UseTerms.class);
				startActivity(intentUseTerms);
				finish();				
				break;				
		}	
		// Returns false even after handling a choice.
		return false;
	}	
	
	/**
	 * Posted from the worker thread when fetching fails, so the alert is shown on the thread that
	 * owns this handler.
	 */
	Handler ConnectionErrorMessageHandler = new Handler() {	
		@Override
		public void handleMessage(Message msg) {
			validationAlertDialog.setMessage(getString(R.string.txt_internet_connection_error));
			validationAlertDialog.show();	        									        				        	
		}
	};		
}
