/*
 * Searches for bus lines near a place the user types. The Find button starts a thread that
 * resolves the text to a place ID with GetPlaceIDByFullName and builds a GetLines2 request for it.
 * It parses the XML reply with LineParser into _linesData and then opens FoundLines on the UI
 * thread. Failures post to one of two handlers that show the alert built in onCreate. Pressing
 * back on the progress dialog sets bIsSearchStop so a finished search skips the results screen.
 * The header and footer web views load MainMenu's advertisement address before the base class
 * takes them over.
 */
package www.bus.co.il;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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
import www.bus.co.il.common.GetPlaceIDByFullName;
import www.bus.co.il.datastructure.Line;
import www.bus.co.il.parser.LineParser;

public class ByAddress extends ActivityEx
{
	/**
	 * Static, set in onCreate, so it holds the most recently created instance.
	 */
	public static ByAddress _instance = null;
	
	private LinearLayout _mainLogoLinear = null;
	
	private EditText _enterAddressEditText = null;
	private Button _findButton = null;

	private WebView _headerWebView = null;
	private WebView _footerWebView = null;
	private String _headerUrl = "";
	private String _footerUrl = "";
	
	private ProgressDialog LoadingDialog = null;
	/**
	 * Set when back cancels the loading dialog. The search thread checks it before opening
	 * results, and every exit path sets it back to false.
	 */
	private boolean bIsSearchStop = false;
	
	/**
	 * Replaced by each successful getLines and null until the first one; a failed fetch keeps the
	 * previous list.
	 */
	public ArrayList<Line> _linesData = null;
	
	private AlertDialog.Builder validationAlertDialog = null;
	
	/**
	 * Created on the main thread, so the worker thread can post to it and the alert still shows
	 * there. The message uses the edit text as it reads at display time.
	 */
	Handler errorMessageHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			validationAlertDialog.setMessage(getString(R.string.txt_warning_not_found_place,_enterAddressEditText.getText().toString().trim()));
			validationAlertDialog.show();
		}
	};
	
	Handler ConnectionErrorMessageHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			validationAlertDialog.setMessage(getString(R.string.txt_internet_connection_error));
			validationAlertDialog.show();
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.address);
		
		_instance = this;
		
		if(LoadingDialog == null)
			LoadingDialog = new ProgressDialog(this);
			
		LoadingDialog.setMessage(getResources().getText(R.string.txt_fetching_keywords));
		LoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					LoadingDialog.cancel(); 
					bIsSearchStop = true;
				}
				return false;
			}
		});
		
		if (validationAlertDialog == null)
			validationAlertDialog = new AlertDialog.Builder(this);
		
		validationAlertDialog.setIcon(R.drawable.ic_dialog_alarm);
		validationAlertDialog.setTitle(R.string.txt_warning);
		validationAlertDialog.setPositiveButton(R.string.txt_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
					}
				});

		
		_mainLogoLinear = (LinearLayout)findViewById(R.id.Main_Logo_LinearLayout);
		_mainLogoLinear.setOnClickListener(new LinearLayout.OnClickListener()
		{
			public void onClick(View v) 
			{
				Intent chooseIntent= new Intent(ByAddress.this,MainMenu.class);
				// CLEAR_TOP removes activities above an existing MainMenu in the task; finish also
				// ends this screen.
				chooseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ByAddress.this.startActivity(chooseIntent);
				finish();
			}		
		});
		
		_enterAddressEditText = (EditText)findViewById(R.id.address_ed_txt_camp);

		_findButton = (Button)findViewById(R.id.address_btn_find);
		_findButton.setOnClickListener(new Button.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				final String strPlaceName = ByAddress.this._enterAddressEditText.getText().toString().trim();
				// Trimming first means whitespace-only input, such as "   ", has length 0 and gets
				// the warning instead of a search.
				if(strPlaceName == null || strPlaceName.length() < 1)
				{
					validationAlertDialog.setMessage(R.string.txt_warning_enter_line_number);
					validationAlertDialog.show();
				}
				else
				{
					LoadingDialog.show();
					
					final Thread thread = new Thread(new Runnable()
					{
						@Override
						public void run() 
						{
							String strPlaceID = "";
							try
							{
								// A thrown exception and an empty or null ID both lead to the same
								// not-found alert.
								strPlaceID = GetPlaceIDByFullName.getPlaceID(strPlaceName);
							
								if(strPlaceID == null || strPlaceID.length() == 0)
								{
									LoadingDialog.dismiss();
									bIsSearchStop = false;
									errorMessageHandler.sendMessage(errorMessageHandler.obtainMessage());
									return;
								}
							}
							catch(Exception e)
							{
								LoadingDialog.dismiss();
								bIsSearchStop = false;
								errorMessageHandler.sendMessage(errorMessageHandler.obtainMessage());
								return;
							}
							// Relies on state kept by GetPlaceIDByFullName from the getPlaceID
							// call above, so it must follow that call.
							String strPlaceFullName = GetPlaceIDByFullName.getPlaceName();
							String strAvailableAddress = getAvailableAddressForLine(strPlaceID);
							try
							{
								Thread.sleep(10);
								// getLines catches its own errors and returns false. This path
								// reports them as a connection error.
								if (!getLines(strAvailableAddress)) 
								{
									LoadingDialog.dismiss();
									bIsSearchStop = false;
									
									//when available networks doesn't exist
									ConnectionErrorMessageHandler.sendMessage(ConnectionErrorMessageHandler.obtainMessage());
									return;
								}
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}

							// On cancellation the results screen is skipped and the flag is
							// cleared for the next search.
							if(bIsSearchStop)
								bIsSearchStop = false;
							else
							{
								// Starting the activity and dismissing the dialog are done on the
								// UI thread.
								ByAddress.this.runOnUiThread(new Runnable()
								{
									@Override
									public void run() 
									{
										LoadingDialog.dismiss();
										//move to found line activity
										Intent intentLineNumber = new Intent(ByAddress.this, FoundLines.class);
										intentLineNumber.putExtra("FromWhat", "ByAddress");
										// The resolved place name fills both arguments of the
										// title format string.
										String strLineTitle = getString(R.string.found_by_address_title,strPlaceFullName,strPlaceFullName);
										intentLineNumber.putExtra("Title", strLineTitle);
										
										ByAddress.this.startActivity(intentLineNumber);
										
										bIsSearchStop = false;
									}
								});
							}
						}
					});
					
					thread.start();
				}
			}
		});
		_headerWebView = (WebView)findViewById(R.id.advertisement_header_image);
		_headerWebView.getSettings().setJavaScriptEnabled(true);
	
		// Uses the key "Address", unlike the "LineNumber" key in AboutThisAPP.
		_headerUrl = MainMenu._instance.getAdvertiseAddress("Address", "1");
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
	
		_footerUrl = MainMenu._instance.getAdvertiseAddress("Address", "1");
		if(_footerUrl != null)
	    {
			_footerWebView.loadUrl(_footerUrl);
			_footerWebView.setWebViewClient(new DataWebViewClient());
	    }
		else
		{
			Log.d("[ERROR]", "Not Exist URL!");
		}

		// Must follow the loads above, because it replaces the clients just set and adds touch
		// listeners.
		super.initAdvertisementViews();
	}
	
	private class DataWebViewClient extends WebViewClient 
    {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			view.loadUrl(url);
			return true;
		}
    }
	
	/**
	 * Only the place ID varies per call. Company, operating company, line name and building number
	 * are sent empty, and the radius is always ".005". For placeID "42" the query ends
	 * "&PlaceID=42&BuildingNumber=&LanguageID=" + Constants.LanguageID + "&Radius=.005".
	 */
	private String getAvailableAddressForLine(String placeID) 
	{
		String strCompanyID = "";
		String strOperatingCompanyID = "";
		String strLineName = "";
		String strPlaceID = placeID;
		String strBuildingNumber = "";
		String strRadius = ".005";

		return "https://transit.example/OtobusimCoreApi/Engine.aspx?LoginName=YOUR_LOGIN_NAME&Password=YOUR_PASSWORD&DeviceTID=" + Constants.DeviceTID + "&SoapAction=GetLines2" + "&CompanyID=" + strCompanyID + "&OperatingCompanyID=" + strOperatingCompanyID	+ "&LineName=" + strLineName + "&PlaceID=" + strPlaceID + "&BuildingNumber="
		+ strBuildingNumber + "&LanguageID=" + Constants.LanguageID + "&Radius="+ strRadius;
	}
	
	/**
	 * Streams the response into a SAX reader with LineParser as the content handler. Any failure
	 * in building the parser, opening the URL or parsing is logged and returns false. On success
	 * it copies LineParser's static result into _linesData and returns true.
	 */
	private boolean getLines(String address) throws MalformedURLException, IOException 
	{
		LineParser oldParser = new LineParser();
		try 
		{
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			try
			{
				// Turns off external entity loading. The catch lets parsers that reject these
				// features still run.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception e)
			{
				//parser does not support these features
			}
			URL url = new URL(address);
			//query holds the login credentials, so it is left out of the log
			Log.v("TRANSIT_APP", "URL is " + url.getHost() + url.getPath());
			reader.setContentHandler(oldParser);
			// try-with-resources closes the stream whether parsing succeeds or throws.
			try (InputStream in = url.openStream())
			{
				reader.parse(new InputSource(in));
			}

		} catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("TRANSIT_APP","Exception caught while parsing xml: "+ e.getClass());
			return false;
		}
		// getLines is static, so the list is read from LineParser itself after parsing has
		// finished rather than from oldParser.
		_linesData = LineParser.getLines();

		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		  // The By Address entry is left out because this is that screen; order 2 is skipped.
		  menu.clear();
		  menu.add(0, Constants.MENU_LINE_NUMBER, 0, R.string.main_menu_line_number).setShortcut('1', 'l').setIcon(R.drawable.menubylinename);//Line Number
		  menu.add(0, Constants.MENU_ORIGIN_DESTINATION, 1, R.string.main_menu_origin_destination).setShortcut('2', 'o').setIcon(R.drawable.menubyroute);//Origin Destination
		  menu.add(0, Constants.MENU_PHONE_SERVICE, 3, R.string.main_menu_phone_service).setShortcut('4', 'p').setIcon(R.drawable.menucompanies);//Phone Services
		  menu.add(0, Constants.MENU_SETTINGS, 4, R.string.main_menu_line_settings).setShortcut('5', 's').setIcon(R.drawable.settings);//Settings
		  menu.add(0, Constants.MENU_USE_TERMS, 5, R.string.main_menu_use_terms).setShortcut('6', 't').setIcon(R.drawable.menuterms);//use terms
		  
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Each handled choice also calls finish, so this screen leaves the back stack, unlike in
		// AboutThisAPP.
		switch (item.getItemId()) 
		{	
			case Constants.MENU_LINE_NUMBER:
				//Line Number
				Intent intentLineNumber = new Intent(this, LineNumber.class);
				startActivity(intentLineNumber);
				finish();
				break;
			case Constants.MENU_ORIGIN_DESTINATION:
				//Origin Destination
				Intent intentOrigin = new Intent(this, OriginDestination.class);
				startActivity(intentOrigin);
				finish();
				break;
			case Constants.MENU_PHONE_SERVICE:
				//Phone Services
				Intent intentPhoneService = new Intent(this, PhoneServicesActivity.class);
				startActivity(intentPhoneService);
				finish();
				break;
			case Constants.MENU_SETTINGS:
				//Settings
				Intent intentSettings = new Intent(this, Settings.class);
				startActivity(intentSettings);
				finish();
				break;
			case Constants.MENU_USE_TERMS:
				//Use Terms
				Intent intentUseTerms = new Intent(this, UseTerms.class);
				startActivity(intentUseTerms);
				finish();
				break;	
			default:
				break;
		 }
		return false;
	}
}
