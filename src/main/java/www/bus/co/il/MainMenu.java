/*
 * Runs the app's home screen. On start it applies the saved language, shows a privacy notice once
 * per language, makes sure a device ID exists, and connects each menu tile and option item to its
 * screen or to a background task. The two location searches and the about screen fetch XML on a
 * worker thread and parse it with SAX. The worker stores the result for the next screen and starts
 * that screen on the UI thread, while a volatile flag set by Back on the loading dialog lets a
 * search worker drop its result. Failures reach the UI thread through a Handler that shows a
 * connection error, and switching language saves the preference, updates the locale and restarts
 * this activity so onCreate reads the new value.
 */
package www.bus.co.il;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import www.bus.co.il.common.Constants;
import www.bus.co.il.common.GetLocationService;
import www.bus.co.il.common.Utils;
import www.bus.co.il.datastructure.Line;
import www.bus.co.il.parser.HelpParser;
import www.bus.co.il.parser.LineParser;

public class MainMenu extends ActivityEx
{
	/**
	 * Set to this activity in onCreate, so it holds the most recently created instance.
	 */
	static public MainMenu _instance;
	SharedPreferences settingPrefer;
	private LinearLayout _mainLogoLinear = null;
	private LinearLayout _originDestinationLinear = null; 
	private LinearLayout _lineNumberLinear = null;
	private LinearLayout _linesNearbyLinear = null;
	private LinearLayout _whereDrivingLinear = null;
	private LinearLayout _onBusLinear = null;
	private LinearLayout _phoneServiceLinear = null;
	private LinearLayout _reportContactLinear = null;
	private LinearLayout _webSiteLinear = null;
	private LinearLayout _useTermsLinear = null;
	private LinearLayout _aboutAppLinear = null;
	private WebView _headerWebView = null;
	private WebView _footerWebView = null;
	private TextView _menuOtherLanguage = null;

	private String _headerUrl = "";
	private String _footerUrl = "";

	
	private Utils _utils = null;

	private ProgressDialog LoadingDialog = null;

	/**
	 * Set by Back on the loading dialog from the UI thread, then read and reset by worker threads;
	 * volatile makes each thread see the latest value.
	 */
	private volatile boolean bIsSearchStop = false;
	
	/**
	 * Filled by getLines on a worker thread before a results screen is started; it stays null
	 * until the first successful fetch.
	 */
	public ArrayList<Line> _linesData = null;
	private AlertDialog.Builder validationAlertDialog = null;
	/**
	 * 0 selects English and any other value Hebrew; it is loaded from the "Language" preference,
	 * which defaults to 1.
	 */
	private int mLanguageID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);
       // Language, transport filters, privacy read flags and the device ID are all kept in this
       // one private "SettingPrefsFile" store.
       settingPrefer = getSharedPreferences("SettingPrefsFile", Context.MODE_PRIVATE); 
       mLanguageID = settingPrefer.getInt("Language", 1);
       
 		// Maps the stored choice to the server language code: 0 gives "20" and anything else gives
 		// "10". The same code is sent as LanguageID in every request.
 		if (mLanguageID == 0) // English
		{
			Constants.LanguageID = "20";
		}
		else // Hebrew is default language
		{
			Constants.LanguageID = "10";
		}
 		
		// The read flag is stored per language, for example under "PrivacyStatementRead10", so the
		// notice appears once for each language the user opens.
		int PrivacyStatementRead = settingPrefer.getInt("PrivacyStatementRead" + Constants.LanguageID, 0); 
		   if(PrivacyStatementRead != 1)
		   {
			   AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
			   if (Constants.LanguageID == "10")
			   {
				   dlgAlert.setMessage("הצהרת פרטיות:\n\nאיננו אוספים כל מידע אישי, מיקום המכשיר משמש לצורך החיפוש בלבד ונמחק מיד לאחר מכן.");
			   }
			   else
			   {
				   dlgAlert.setMessage("Privacy Statement: \n\nWe do not collect any personal information, your device location is used only for the search query and then being deleted immediately.");
			   }
			   
			   dlgAlert.setTitle("transitinfo.example");
			   dlgAlert.setPositiveButton("OK",null);
			   dlgAlert.setCancelable(true);
			   dlgAlert.create().show();

			   dlgAlert.setPositiveButton("Ok",
			                   new DialogInterface.OnClickListener() {
			                       public void onClick(DialogInterface dialog, int which) {
			                    	   
			                       }
			                   });
			   // The flag is committed right after the dialog is shown, not when OK is pressed, so
			   // the notice counts as read however it is dismissed.
			   settingPrefer = getSharedPreferences("SettingPrefsFile", Context.MODE_PRIVATE); 
		       SharedPreferences.Editor editor = settingPrefer.edit();
		       editor.putInt("PrivacyStatementRead" + Constants.LanguageID, 1);
		       editor.commit();
		   }
		   
		   // The location service is started here, before any tile can be tapped.
		   Intent intent = new Intent(this, GetLocationService .class);
		   startService(intent);

		   _utils = new Utils(this);
		// One builder is reused for every connection error. Only its message changes, and
		// ConnectionErrorMessageHandler sets it.
		if(validationAlertDialog == null){
			 validationAlertDialog = new AlertDialog.Builder(this);
		 }
		 validationAlertDialog.setIcon(R.drawable.ic_dialog_alarm);
		 validationAlertDialog.setTitle(R.string.txt_warning);
		 validationAlertDialog.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
		    	 public void onClick(DialogInterface dialog, int which) {
		    		 
		    	 }
		 });
		 _instance = this;
		  // Must run before any request URL is built, because each request embeds
		  // Constants.DeviceTID.
		  getDeviceID();
		
		// One progress dialog is shared by all three background tasks. Its Back listener sets the
		// stop flag that the search workers read.
		if(LoadingDialog == null)
			LoadingDialog = new ProgressDialog(this);
		
		LoadingDialog.setMessage(this.getResources().getText(R.string.txt_fetching_keywords));
		LoadingDialog.setOnKeyListener(new OnKeyListener() {

			// Back cancels the loading dialog and flags the search as stopped; returning
			// false lets the key event continue to default handling.
			public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					
					LoadingDialog.cancel();
					
					bIsSearchStop = true;
				}
				return false;
			}

		});

		_mainLogoLinear = (LinearLayout)findViewById(R.id.Main_Logo_LinearLayout);
		_mainLogoLinear.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{

				// Clears any activities above this one in the stack, restarts the home screen and
				// finishes the current instance.
				Intent chooseIntent = new Intent(MainMenu.this, MainMenu.class);
				chooseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(chooseIntent);
				finish();
		       
			}
		});

		_originDestinationLinear = (LinearLayout)findViewById(R.id.Origin_Destination_LinerLayout);
		_originDestinationLinear.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
		    	 Intent intentOrigin = new Intent(MainMenu.this, OriginDestination.class);
		    	 startActivity(intentOrigin);
			}
		});

		_lineNumberLinear = (LinearLayout)findViewById(R.id.Line_Number_LinerLayout);
		_lineNumberLinear.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
		    	 Intent intentLineNumber = new Intent(MainMenu.this, LineNumber.class);
		    	 startActivity(intentLineNumber);
			}
		});

		_linesNearbyLinear = (LinearLayout)findViewById(R.id.Lines_NearBy_LinerLayout);
		_linesNearbyLinear.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
		    	 Intent intentAddress = new Intent(MainMenu.this, ByAddress.class);
		    	 startActivity(intentAddress);
			}
		});

		_onBusLinear = (LinearLayout)findViewById(R.id.OnBusStop_LinerLayout);
		_onBusLinear.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Shown before the worker starts. The worker's failure branch or its UI-thread
				// callback dismisses it, or Back cancels it.
				LoadingDialog.show();
				new Thread(new Runnable()
				{
					public void run()
					{
								try
								{
									Thread.sleep(10);
									
									Thread.sleep(10);

									String Url = "";
									Log.v("did", "DID " + Constants.DeviceTID + " Lat=" + Constants.MyCurrentLatitude + " Long=" + Constants.MyCurrentLongitude);
									// Asks the server for lines around the current longitude, sent
									// as PlaceX, and latitude, sent as PlaceY, using the selected
									// language code.
									Url = "https://www.transitinfo.example/OtobusimCoreApi/Engine.aspx?"
													+
													"LoginName=YOUR_LOGIN_NAME" +
													"&Password=YOUR_PASSWORD" +
													"&DeviceTID=" + Constants.DeviceTID +
													"&SoapAction=GetLines2" +
													"&CompanyID=" + "" +
													"&PlaceX=" + Constants.MyCurrentLongitude +
													"&PlaceY=" + Constants.MyCurrentLatitude +
													"&LanguageID=" + Constants.LanguageID +
													"&Radius=.002";
									// A failed fetch or parse dismisses the loading dialog, posts
									// to the handler, which shows the connection error on the UI
									// thread, and resets the flag for the next search.
									if (!getLines(Url)) {
										 LoadingDialog.dismiss();
										 ConnectionErrorMessageHandler.sendMessage(ConnectionErrorMessageHandler.obtainMessage());
										bIsSearchStop = false;
										return;
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								
								// If the user pressed Back while the lines were loading, the
								// result is dropped and the flag is reset for the next search;
								// otherwise the results screen is started on the UI thread.
								if(bIsSearchStop)
								{
									bIsSearchStop = false;
								}
				                else
				                	runOnUiThread(new Runnable(){
				    				    @Override
				                        public void run() {
				    				    	LoadingDialog.dismiss();
				    				    	Intent intentOnBusStop = new Intent(MainMenu.this, OnBusStopFoundLines.class);
				    				   	 	 startActivity(intentOnBusStop);
				    				    	bIsSearchStop = false;
			    				    }
			    				});
							
					}
				}).start();
			}
		});
		
		_whereDrivingLinear = (LinearLayout)findViewById(R.id.Driving_LinerLayout);
		_whereDrivingLinear.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Same background flow and GetLines2 query as the on-bus tile above; only the
				// screen started with the results differs.
				LoadingDialog.show();
				new Thread(new Runnable()
				{
					public void run()
					{
								try
								{
									Thread.sleep(10);

									String Url = "";
									Log.v("did", "DID " + Constants.DeviceTID + " Lat=" + Constants.MyCurrentLatitude + " Long=" + Constants.MyCurrentLongitude);
									Url = "https://www.transitinfo.example/OtobusimCoreApi/Engine.aspx?"
													+
													"LoginName=YOUR_LOGIN_NAME" +
													"&Password=YOUR_PASSWORD" +
													"&DeviceTID=" + Constants.DeviceTID +
													"&SoapAction=GetLines2" +
													"&CompanyID=" + "" +
													"&PlaceX=" + Constants.MyCurrentLongitude +
													"&PlaceY=" + Constants.MyCurrentLatitude +
													"&LanguageID=" + Constants.LanguageID +
													"&Radius=.002";
									if (!getLines(Url)) {
										 LoadingDialog.dismiss();
										 ConnectionErrorMessageHandler.sendMessage(ConnectionErrorMessageHandler.obtainMessage());
										bIsSearchStop = false;
										return;
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								
								if(bIsSearchStop)
								{
									bIsSearchStop = false;
								}
				                else
				                	runOnUiThread(new Runnable(){
				    				    @Override
				                        public void run() {
				    				    	LoadingDialog.dismiss();
				    				    	Intent intentDriving = new Intent(MainMenu.this, DrivingModeFoundLines.class);
				    				   	 	startActivity(intentDriving);
				    				    	bIsSearchStop = false;
			    				    }
			    				});
							
					}
				}).start();
			}
		});

		_phoneServiceLinear = (LinearLayout)findViewById(R.id.Phone_Service_LinerLayout);
		_phoneServiceLinear.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
		    	 Intent intentPhoneService = new Intent(MainMenu.this, PhoneServicesActivity.class);
		    	 startActivity(intentPhoneService);
			}
		});
		_reportContactLinear = (LinearLayout)findViewById(R.id.Report_Contact_LinerLayout);
		_reportContactLinear.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
		    	 // Opened through ACTION_VIEW, so the system chooses an app to show the contact
		    	 // page instead of showing it inside this activity.
		    	 String url = "https://transitinfo.example/otobusim/mobile/ContactUs.asp";
		    	 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    	 startActivity(browserIntent);
			}
		});

		_webSiteLinear = (LinearLayout)findViewById(R.id.Web_Site_LinerLayout);
		_webSiteLinear.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
		    	 Intent intentWebSite = new Intent(MainMenu.this, WebSite.class);
		    	 startActivity(intentWebSite);
			}
		});
		
		_useTermsLinear = (LinearLayout)findViewById(R.id.Use_Terms_LinerLayout);
		_useTermsLinear.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(MainMenu.this, UseTerms.class);
				startActivity(intent);
			}
		});

		_aboutAppLinear = (LinearLayout)findViewById(R.id.About_App_LinerLayout);
		_aboutAppLinear.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				LoadingDialog.show();
				new Thread(new Runnable(){
				    public void run(){
				    	try {
							Thread.sleep(10);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
				    	 // The about text is fetched here and the next screen started on the UI
				    	 // thread; any failure dismisses the loading dialog and shows the
				    	 // connection error. Back on the loading dialog does not stop the about
				    	 // screen, so the search flag it sets is reset on every path.
				    	try 
				    	{
				    		// The URL carries the device ID and the language code, which onCreate
				    		// has already set by the time any tile can be tapped.
				    		String url = getAboutThisUrl();
				    		if(getAboutThis(url))
				    		{
				    			runOnUiThread(new Runnable(){
				    				@Override
				    				public void run() {
				    					LoadingDialog.dismiss();
				    					Intent intent = new Intent(MainMenu.this, AboutThisAPP.class);
				    					startActivity(intent);
				    					bIsSearchStop = false;
				    				}
				    			});
				    		}
				    		else
				    		{
				    			 LoadingDialog.dismiss();
				    			 ConnectionErrorMessageHandler.sendMessage(ConnectionErrorMessageHandler.obtainMessage());
				    			 bIsSearchStop = false;
				    		}
				    	} catch (Exception e) 
				    	{
				    		 LoadingDialog.dismiss();
				    		 ConnectionErrorMessageHandler.sendMessage(ConnectionErrorMessageHandler.obtainMessage());
				    		 bIsSearchStop = false;
				    	}
				    }

				    }).start();
			}
		});

		_menuOtherLanguage = (TextView)findViewById(R.id.Menu_OtherLanguage);
		_menuOtherLanguage.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Toggles between 0 and 1. A stored value other than 0 becomes 0, which is
				// English.
				if (mLanguageID == 0) // load hebrew language
				{
					mLanguageID = 1;
				}
				else // load english language
				{
					mLanguageID = 0;
				}
				
			       // We need an Editor object to make preference changes.
			       SharedPreferences.Editor editor = settingPrefer.edit();
			       editor.putInt("Language", mLanguageID);

			       // Commit the edits!
			       editor.commit();
			       
			       // The preference is committed before the restart so the new instance's onCreate
			       // reads the switched language. setLocale updates the resources that instance
			       // loads its layout with.
			       finish();
			       setLocale();
			       Intent intent = new Intent(MainMenu.this, MainMenu.class);
			       startActivity(intent);
			}
		});

		////////////////////////////////////////////////////////
		// initialize advertisement
		////////////////////////////////////////////////////////
		_headerWebView = (WebView)findViewById(R.id.advertisement_header_image);
		// JavaScript is enabled on both banner views, and DataWebViewClient keeps their links
		// inside them.
		_headerWebView.getSettings().setJavaScriptEnabled(true);
		_headerUrl = getAdvertiseAddress("Home", "1");
		if (_headerUrl != null) {
			_headerWebView.loadUrl(_headerUrl);
			_headerWebView.setWebViewClient(new DataWebViewClient());
		} else {
			Log.d("[ERROR]", "Not Exist URL!");
		}

		_footerWebView = (WebView)findViewById(R.id.advertisement_footer_image);
		_footerWebView.getSettings().setJavaScriptEnabled(true);
		// Header and footer both request the "Home" page at position "1", so both load the same
		// banner URL.
		_footerUrl = getAdvertiseAddress("Home", "1");
		if (_footerUrl != null) {
			_footerWebView.loadUrl(_footerUrl);
			_footerWebView.setWebViewClient(new DataWebViewClient());
		} else {
			Log.d("[ERROR]", "Not Exist URL!");
		}
    
		// Builds a sum from the saved filters: buses add 4 and trains add 2, so both checked gives
		// 6 and neither gives 0. The value is reset to 0 first because the static field in
		// Constants keeps its old value across restarts.
		int isBusesChecked = settingPrefer.getInt("Buses", 0);
  	    int isTrainsChecked = settingPrefer.getInt("Trains", 0);
  	   Constants.TransportationTypes = 0;
  	    if(isBusesChecked == 1)
  	    	Constants.TransportationTypes += 4;
  	    if(isTrainsChecked == 1)
	    	Constants.TransportationTypes += 2;
  	    
 		// Called last, after this class has set up its own views and banners.
 		super.initAdvertisementViews();
	}

	/**
	 * Builds the banner URL from the screen size, sending the full width and a tenth of the
	 * height. For example, a 480x800 display sends Width=480 and Height=80. The device field is
	 * always the fixed "_", not the stored device ID.
	 */
	public String getAdvertiseAddress(String pageID, String position) {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int Width = display.getWidth();
		int Height = display.getHeight();
		String device = "_";
		
		
		String Url_Main_Str = "https://www.transitinfo.example/otobusim/banners/MobileAppAd.asp?"
				+
				"Width=" + Width +
				"&Height=" + Height/10 +
				"&DeviceTID=" + device +
				"&PageTID=" + pageID +
				"&Position=" + position;
		
		return Url_Main_Str;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is rebuilt each time it is prepared, and clearing it first keeps items from
		// being added twice. The order arguments 0 to 5 fix the item positions, and each item gets
		// a number and a letter shortcut.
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
		// Each listed item starts its screen. The method returns false for every item, including
		// any that are not listed.
		switch (item.getItemId())
		{
			case Constants.MENU_LINE_NUMBER :
		    	 Intent intentLineNumber = new Intent(this, LineNumber.class);
		    	 startActivity(intentLineNumber);
				break;
			case Constants.MENU_ORIGIN_DESTINATION :
		    	 Intent intentOrigin = new Intent(this, OriginDestination.class);
		    	 startActivity(intentOrigin);
				break;
			case Constants.MENU_LINES_ADDRESS :
		    	 Intent intentAddress = new Intent(this, ByAddress.class);
		    	 startActivity(intentAddress);
				break;
			case Constants.MENU_PHONE_SERVICE :
		    	 Intent intentPhoneService = new Intent(this, PhoneServicesActivity.class);
		    	 startActivity(intentPhoneService);
				break;
			case Constants.MENU_SETTINGS :
				Intent intentSettings= new Intent(this, www.bus.co.il.Settings.class);
				startActivity(intentSettings);
				break;
			case Constants.MENU_USE_TERMS :
				Intent intentUseTerms= new Intent(this, UseTerms.class);
				startActivity(intentUseTerms);
				break;
			default :
				break;
		}
		return false;
	}

		/**
		 * Created while the activity is built on the main thread, so handleMessage runs there.
		 * Worker threads send it an empty message, and it shows the connection error on the UI
		 * thread.
		 */
		Handler ConnectionErrorMessageHandler = new Handler()
{
        @Override
        public void handleMessage(Message msg)
        {
			// The builder creates a new dialog on each show, reusing the icon, title and OK button
			// set in onCreate.
			validationAlertDialog.setMessage(getString(R.string.txt_internet_connection_error));
			validationAlertDialog.show();
        }
};

/**
 * Fetches the XML and parses it with SAX into a LineParser. Any URL, network or parse error is
 * logged by its class only and makes the method return false; it returns true once the lines are
 * stored.
 */
private boolean getLines(String address) throws MalformedURLException, IOException
{
	LineParser oldParser = new LineParser();
	try {


		// turn our address into a URL
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		SAXParser parser = parserFactory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		URL url = new URL(address);
		// log without the query, it carries the credentials
		Log.v("TRANSITINFO", "URL is " + url.getProtocol() + "://" + url.getHost() + url.getPath());

		// tell the XMLReader to parse the XML document

		reader.setContentHandler(oldParser);
		// try-with-resources closes the stream whether parsing ends normally or with an exception.
		try (InputStream in = url.openStream()) {
			reader.parse(new InputSource(in));
		}
	} catch (Exception e) {
		// if we have a problem, report failure
		e.printStackTrace();
		Log.e("TRANSITINFO", "Exception caught while parsing xml: " + e.getClass());
		return false;
	}

	// keep the parsed lines
	_linesData = LineParser.getLines();
	return true;
}
/**
 * Loads the ID saved under "DeviceTID". If none is stored yet, makeDeviceID creates and saves one,
 * so Constants.DeviceTID is set either way.
 */
public void getDeviceID()
{
	settingPrefer = getSharedPreferences("SettingPrefsFile", Context.MODE_PRIVATE); 
	String strDeviceID = "";
	strDeviceID = settingPrefer.getString("DeviceTID", "");
	if(strDeviceID == null || strDeviceID.length() == 0)
	{
		makeDeviceID();
	}
	else
	{
		Constants.DeviceTID = strDeviceID;
	}
}
/**
 * Generates a random ID: the text of Math.random() is hashed with MD5, the 16-byte digest becomes
 * 32 hex characters, and the first 16 are kept. The ID is committed to preferences so later
 * launches reuse it through getDeviceID.
 */
public void makeDeviceID()
{
	String deviceID = "";
	deviceID = Double.toString(Math.random());
	MessageDigest mdMsg = null;
	try {
		mdMsg = MessageDigest.getInstance("md5");
	} catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
	}
   mdMsg.update(deviceID.getBytes(), 0, deviceID.length());  
   deviceID = byteArrayToHexString( mdMsg.digest() );
   deviceID = deviceID.substring(0, 16);
   SharedPreferences.Editor editor = settingPrefer.edit();
   editor.putString("DeviceTID", deviceID);
   editor.commit();
   Constants.DeviceTID = deviceID;

}
/**
 * Formats each byte as two lowercase hex digits by masking it to 0..255, adding 0x100 and dropping
 * the leading 1. For example, byte 0x0A gives 266, which is "10a" and then "0a"; byte -1 masks to
 * 255, which gives "1ff" and then "ff".
 */
public String byteArrayToHexString( byte[] b )  
{  
	String ret = "";  
	for( int i = 0; i < b.length; i++ )   
 	{  
		int v = b[i] & 0xFF;  
		String s = Integer.toHexString( v + 0x100 ).substring( 1 );  
		ret += s;   
	}   
	return ret;   
}
/**
 * Builds the GetSystemText request for the About text in the current language. Unlike the lines
 * query, it sends no location.
 */
private String getAboutThisUrl()
{
	String helpUrlStr = "";

	helpUrlStr = "https://www.transitinfo.example/OtobusimCoreApi/Engine.aspx?"
			+
			"LoginName=YOUR_LOGIN_NAME" +
			"&Password=YOUR_PASSWORD" +
			"&DeviceTID=" + Constants.DeviceTID +
			"&SoapAction=GetSystemText" +
			"&SystemTextType=About" +
			"&LanguageID=" + Constants.LanguageID;
	
	return helpUrlStr;
}

/**
 * Follows the same fetch-and-parse steps as getLines, but with a HelpParser. On success the parsed
 * text goes into AboutThisAPP's static field before the worker starts that screen.
 */
private boolean getAboutThis(String address) throws MalformedURLException, IOException
{
	
	HelpParser oldParser = new HelpParser();
	try {
		// turn our address into a URL
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		SAXParser parser = parserFactory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		URL url = new URL(address);
		// log without the query, it carries the credentials
		Log.v("TRANSITINFO", "URL is " + url.getProtocol() + "://" + url.getHost() + url.getPath());

		// tell the XMLReader to parse the XML document
		reader.setContentHandler(oldParser);
		try (InputStream in = url.openStream()) {
			reader.parse(new InputSource(in));
		}
	} catch (Exception e) {
		// if we have a problem, report failure
		e.printStackTrace();
		Log.e("TRANSITINFO", "Exception caught while parsing xml: " + e.getClass());
		return false;
	}

	// keep the parsed text
	AboutThisAPP.aboutThisAPPString = oldParser.gethelp();
	return true;
}
	
@Override
protected void onResume() {
    super.onResume();
}


/**
 * Sets both the default locale and the base context's resource configuration, so strings and
 * layouts loaded afterwards use the new language.
 */
public void setLocale() {

    Locale locale=null;
    // Language 0 selects the "en" locale, and any other value selects "he".
    if (mLanguageID == 0) // English
    {
    	 locale = new Locale("en");
    }
    else
    {
	     locale = new Locale("he");
    }
	 Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
}

/**
 * Keeps link navigation inside the banner view: each clicked URL loads in the same WebView, and
 * returning true tells the WebView the app has handled the load, so no other app is asked to open
 * it.
 */
private class DataWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}

}
