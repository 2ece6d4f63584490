/*
 * Lets the user look up bus lines by line number, with an optional place the line passes through,
 * and opens either a single line's directions or a list of matches. The Find button checks the
 * input, shows a progress dialog and starts a worker thread. That thread resolves the place to an
 * ID, fetches and parses the GetLines2 XML into _linesData, and for exactly one match also fetches
 * its directions into _directionData. The back key on the dialog sets bIsSearchStop, which the
 * worker reads before moving to the next screen. Failures reach the UI through two Handlers, and
 * the ad web views need MainMenu._instance to exist already.
 */
package www.bus.co.il;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import www.bus.co.il.common.Constants;
import www.bus.co.il.common.GetPlaceIDByFullName;
import www.bus.co.il.common.Utils;
import www.bus.co.il.datastructure.Line;
import www.bus.co.il.datastructure.LineDirection;
import www.bus.co.il.parser.LineDirectionParser;
import www.bus.co.il.parser.LineParser;

public class LineNumber extends Activity implements TextWatcher {
	/**
	 * Set in onCreate to the most recently created instance, so other classes can reach this
	 * activity statically.
	 */
	public static LineNumber _instance;

	private LinearLayout _mainLogoLinear = null;
	private EditText _lineNumberEditText = null;
	private EditText _passesThroughEditText = null;
	private Button _findButton = null;
	private WebView _headerWebView = null;
	private WebView _footerWebView = null;
	private String _headerUrl = "";
	private String _footerUrl = "";

	/**
	 * Replaced with LineParser's static result after each successful GetLines2 parse; the worker
	 * reads its size to choose the next screen.
	 */
	public ArrayList<Line> _linesData = null;
	private AlertDialog.Builder validationAlertDialog = null;
	private ProgressDialog LoadingDialog = null;
	/**
	 * Raised by the back key on the loading dialog and read by the worker before it navigates;
	 * each worker exit path puts it back to false so the next search starts clear.
	 */
	private boolean bIsSearchStop = false;
	/**
	 * Filled from LineDirectionParser's static result and handed to FoundLinesDirection through
	 * its static values field.
	 */
	public ArrayList<LineDirection> _directionData = null;
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there even though the worker thread sends the message; the text reads the place field at
	 * display time.
	 */
	Handler errorMessageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			validationAlertDialog.setMessage(getString(R.string.txt_warning_not_found_place, _passesThroughEditText.getText().toString().trim()));
			validationAlertDialog.show();
		}
	};
	/**
	 * Shown when getLines reports that fetching or parsing the lines failed.
	 */
	Handler ConnectionErrorMessageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			validationAlertDialog.setMessage(getString(R.string.txt_internet_connection_error));
			validationAlertDialog.show();
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.line_number);
		_instance = this;
		
		if(LoadingDialog == null){
			LoadingDialog = new ProgressDialog(this);
		}
		LoadingDialog.setMessage(getResources().getText(R.string.txt_fetching_keywords));
		// Back cancels the dialog and marks the search as stopped; returning false leaves the key
		// event unconsumed.
		LoadingDialog.setOnKeyListener (new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					LoadingDialog.cancel();
					bIsSearchStop = true;
				}
				return false;
			}
		});
		
		//Notify Dialog
		if(validationAlertDialog == null) {
			validationAlertDialog = new AlertDialog.Builder(this);
		}
		validationAlertDialog.setIcon(R.drawable.ic_dialog_alarm);
		validationAlertDialog.setTitle(R.string.txt_warning);
		// The OK handler is empty, so clicking it only closes the alert.
		validationAlertDialog.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
    	});
		// Tapping the logo returns to MainMenu; FLAG_ACTIVITY_CLEAR_TOP removes the activities
		// above an existing MainMenu, and finish closes this screen.
		_mainLogoLinear = (LinearLayout)findViewById(R.id.Main_Logo_LinearLayout);
		_mainLogoLinear.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v){
				Intent chooseIntent = new Intent(LineNumber.this, MainMenu.class);
				chooseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(chooseIntent);
				finish();
			}
		});
		_lineNumberEditText = (EditText)findViewById(R.id.line_number_ed_txt_line_number);
		_passesThroughEditText = (EditText)findViewById(R.id.line_number_ed_txt_passes);
		_findButton = (Button)findViewById(R.id.line_number_btn_find);
		_findButton.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v){
				final String strLineName = _lineNumberEditText.getText().toString();
				// Only an empty line number is rejected here; nothing runs in the background in
				// that case.
				if( strLineName == null || strLineName.length() < 1 ){
					validationAlertDialog.setMessage(R.string.txt_warning_enter_line_number);
					validationAlertDialog.show();
				}
				else{
					LoadingDialog.show();
					new Thread(new Runnable() {
						public void run() {
							// The place is optional; when given, a null or empty ID or any lookup
							// exception dismisses the dialog, resets the flag, posts the not-found
							// message and ends the thread.
							String strPlaceName = _passesThroughEditText.getText().toString().trim();
							String strPlaceID = "";
							if( strPlaceName.length() > 0 ){
								try{
                                    strPlaceID = GetPlaceIDByFullName.getPlaceID(strPlaceName);
                                    if( strPlaceID == null || strPlaceID.length() == 0 ){
                                        LoadingDialog.dismiss();
                                        bIsSearchStop = false;
                                        errorMessageHandler.sendMessage(errorMessageHandler.obtainMessage());
                                        return;
                                    }
                                }
                                catch( Exception e ){
                                	LoadingDialog.dismiss();
                                    bIsSearchStop = false;
                                    errorMessageHandler.sendMessage(errorMessageHandler.obtainMessage());
                                    return;
                                }
							}
							String strCompanyID = "";
							String strOperatingCompanyID = "";
							// Reread and trimmed, so " 480 " is sent as "480" after URL encoding;
							// company, operating company and building number are sent empty.
							final String strLineName = _lineNumberEditText.getText().toString().trim();
							String strBuildingNumber = "";
							String strRadius = ".005";
							String strAvailableAddress = "https://www.transit-api.example/OtobusimCoreApi/Engine.aspx?LoginName=YOUR_LOGIN_NAME&Password=YOUR_PASSWORD&DeviceTID=" + Constants.DeviceTID + "&SoapAction=GetLines2&CompanyID=" + strCompanyID + "&OperatingCompanyID=" + strOperatingCompanyID + "&LineName=" + Utils.urlEncode(strLineName) + "&PlaceID=" + strPlaceID + "&BuildingNumber=" + strBuildingNumber + "&LanguageID=" + Constants.LanguageID + "&Radius=" +  strRadius;
							try {
								Thread.sleep(10);
								// getLines returns false when any step of the fetch or parse
								// throws, which leads to the connection error; exceptions from
								// this try block are only printed and the flow goes on.
								if(getLines(strAvailableAddress) == false){
									LoadingDialog.dismiss();
									bIsSearchStop = false;
									ConnectionErrorMessageHandler.sendMessage(ConnectionErrorMessageHandler.obtainMessage());
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Exactly one match skips the list and goes straight to that line's
							// directions; zero or several matches open FoundLines.
							if( _linesData.size() == 1 ){
								final Line tmpItem = _linesData.get(0);
								final String paramCompanyID = tmpItem.getCompanyID();
								final String paramCompanyLineCode = tmpItem.getCode();
								final String paramCompanyName = tmpItem.getOperatingCompanyName();
								
								//get line direction
								String strAPIUrl = getAvailableAddressForDirection(paramCompanyID, paramCompanyLineCode);
								try {
									Thread.sleep(10);
									getDirection(strAPIUrl);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								// Checked after the network calls, so a back press during them
								// suppresses navigation; the key listener has already cancelled
								// the dialog.
								if( bIsSearchStop == true ){
									bIsSearchStop = false;
									return;
								}
								
								// Dialog dismissal and the activity start run on the UI thread,
								// and values is assigned just before startActivity so the new
								// screen sees these directions.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.dismiss();
										//Go to Direction Activity
										Intent chooseIntent = new Intent(LineNumber.this, FoundLinesDirection.class);
										chooseIntent.putExtra("CompanyID", paramCompanyID);
										chooseIntent.putExtra("CompanyLineCode", paramCompanyLineCode);
										chooseIntent.putExtra("LineNumber", tmpItem.getName());
										chooseIntent.putExtra("CompanyName", paramCompanyName);
										FoundLinesDirection.values = _directionData;
										startActivity(chooseIntent);
										bIsSearchStop = false;
									}
								});
							}
							else{
								// The same stop check as the single-match path; otherwise the
								// dialog is dismissed here and the list is opened on the UI
								// thread.
								if( bIsSearchStop == true ){
									bIsSearchStop = false;
									return;
								}
								LoadingDialog.dismiss();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										//Go to Lists Activity
										Intent intentLineNumber = new Intent(LineNumber.this, FoundLines.class);
										// FoundLines gets only the source marker "Line" and a
										// title made of the found-lines text, a space and the
										// typed line, for example "<title text> 480".
										intentLineNumber.putExtra("FromWhat", "Line");
										intentLineNumber.putExtra("Title", getString(R.string.found_line_option_title) + " " + strLineName);
										startActivity(intentLineNumber);
										bIsSearchStop = false;
									}
								});
							}
						}
					}).start();
				}
			}
		});
		// Header and footer both ask MainMenu for the address with ("LineNumber", "1"), so they
		// load the same address; a null address is only logged.
		_headerWebView = (WebView)findViewById(R.id.advertisement_header_image);
		_headerWebView.getSettings().setJavaScriptEnabled(true);
		_headerUrl = MainMenu._instance.getAdvertiseAddress("LineNumber", "1");
		if( _headerUrl != null){
			_headerWebView.loadUrl(_headerUrl);
			_headerWebView.setWebViewClient(new DataWebViewClient());
		}
		else{
			Log.d("[ERROR]", "Not Exist URL!");
		}
		_footerWebView = (WebView)findViewById(R.id.advertisement_footer_image);
		_footerWebView.getSettings().setJavaScriptEnabled(true);
		_footerUrl = MainMenu._instance.getAdvertiseAddress("LineNumber", "1");
		if( _footerUrl != null){
			_footerWebView.loadUrl(_footerUrl);
			_footerWebView.setWebViewClient(new DataWebViewClient());
		}
		else{
			Log.d("[ERROR]", "Not Exist URL!");
		}
	}
	/**
	 * Parses the directions XML with LineDirectionParser; any exception is logged and swallowed,
	 * and _directionData is then read from the parser's static state in either case.
	 */
	private void getDirection(String address) 
			throws MalformedURLException, IOException {
		try
		{
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			URL url = new URL(address);
			Log.v("TRANSIT_APP", "URL is " + url.toString());
			LineDirectionParser directionParser = new LineDirectionParser();
			reader.setContentHandler(directionParser);
			reader.parse(new InputSource(url.openStream()));
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("TRANSIT_APP", "Exception caught while parsing xml: " + e.getClass());
		}
		_directionData = LineDirectionParser.getLineDirections();
	}
	
	/**
	 * Builds the GetLineAlternatesDirectionsGrouped request; only the line code is URL-encoded,
	 * and the company ID is inserted as given.
	 */
	private String getAvailableAddressForDirection(String companyID, String CompanyLineCode){
		return "https://www.transit-api.example/OtobusimCoreApi/Engine.aspx?LoginName=YOUR_LOGIN_NAME&Password=YOUR_PASSWORD&DeviceTID=" + Constants.DeviceTID + "&SoapAction=GetLineAlternatesDirectionsGrouped&CompanyID=" + companyID  + "&CompanyLineCode=" + Utils.urlEncode(CompanyLineCode) + "&LanguageID=" + Constants.LanguageID;
	}	

	/**
	 * On any exception during setup, fetch or parse, returns false and leaves _linesData as it
	 * was; on success copies LineParser's static result and returns true.
	 */
	private boolean getLines(String address) 
			throws MalformedURLException, IOException {
		// Serves as the SAX content handler, but the results are read back through the static
		// LineParser.getLines, not from this instance.
		LineParser oldParser = new LineParser();
		try
		{
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			URL url = new URL(address);
			Log.v("TRANSIT_APP", "URL is " + url.toString());
			reader.setContentHandler(oldParser);
			reader.parse(new InputSource(url.openStream()));
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("TRANSIT_APP", "Exception caught while parsing xml: " + e.getClass());
			return false;
		}
		_linesData = LineParser.getLines();
		return true;
	}
	/**
	 * Builds the same GetLines2 request the worker assembles inline, from the trimmed line-number
	 * text and the given place ID.
	 */
	private String getAvailableAddressForLine(String placeID){
		String strCompanyID = "";
		String strOperatingCompanyID = "";
		String strLineName = _lineNumberEditText.getText().toString().trim();
		String strPlaceID = placeID;
		String strBuildingNumber = "";
		String strRadius = ".005";
		return "https://www.transit-api.example/OtobusimCoreApi/Engine.aspx?LoginName=YOUR_LOGIN_NAME&Password=YOUR_PASSWORD&DeviceTID=" + Constants.DeviceTID + "&SoapAction=GetLines2&CompanyID=" + strCompanyID + "&OperatingCompanyID=" + strOperatingCompanyID + "&LineName=" + Utils.urlEncode(strLineName) + "&PlaceID=" + strPlaceID + "&BuildingNumber=" + strBuildingNumber + "&LanguageID=" + Constants.LanguageID + "&Radius=" +  strRadius;
	}
	/**
	 * The three TextWatcher callbacks do nothing.
	 */
	public void afterTextChanged(Editable s) {
		
	}
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	/**
	 * Cleared and rebuilt each time before the menu is shown, so the five items, ordered 1 to 5
	 * with their shortcut keys, never pile up.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(0, Constants.MENU_ORIGIN_DESTINATION, 1, R.string.main_menu_origin_destination).setShortcut('2', 'o').setIcon(R.drawable.menubyroute);
		menu.add(0, Constants.MENU_LINES_ADDRESS, 2, R.string.main_menu_line_address).setShortcut('3', 'a').setIcon(R.drawable.menubyplace);
		menu.add(0, Constants.MENU_PHONE_SERVICE, 3, R.string.main_menu_phone_service).setShortcut('4', 'p').setIcon(R.drawable.menucompanies);
		menu.add(0, Constants.MENU_SETTINGS, 4, R.string.main_menu_line_settings).setShortcut('5', 's').setIcon(R.drawable.settings);
		menu.add(0, Constants.MENU_USE_TERMS, 5, R.string.main_menu_use_terms).setShortcut('6', 't').setIcon(R.drawable.menuterms);
		
	    return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * Every choice opens its screen and finishes this one; the method returns false for every
	 * item, handled or not.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
		case Constants.MENU_ORIGIN_DESTINATION:
			Intent intentOrigin = new Intent(LineNumber.this, OriginDestination.class);
			startActivity(intentOrigin);
			finish();
			break;
		case Constants.MENU_LINES_ADDRESS:
			Intent intentAddress = new Intent(LineNumber.this, ByAddress.class);
			startActivity(intentAddress);
			finish();
			break;
		case Constants.MENU_PHONE_SERVICE:
			Intent intentPhoneService = new Intent(LineNumber.this, PhoneServicesActivity.class);
			startActivity(intentPhoneService);
			finish();
			break;
		case Constants.MENU_SETTINGS:
			Intent intentSettings = new Intent(LineNumber.this, Settings.class);
			startActivity(intentSettings);
			finish();
			break;
		case Constants.MENU_USE_TERMS:
			Intent intentUseTerms = new Intent(LineNumber.this, UseTerms.class);
			startActivity(intentUseTerms);
			finish();
			break;
		}
	    return false;
	}
	/**
	 * Loads each clicked link inside the same WebView; returning true stops the system from
	 * handing the URL to another app.
	 */
	private class DataWebViewClient extends WebViewClient{
	    @Override	    
	    public boolean shouldOverrideUrlLoading(WebView view, String url){	    	
	        view.loadUrl(url);	        
	        return true;	    
	    }
	}
}
