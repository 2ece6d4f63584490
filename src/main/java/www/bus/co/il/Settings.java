/*
 * Lets the user pick a display language, bus and train flags and an email, and shows two
 * advertisement web views. The values are kept in the private "SettingPrefsFile" preferences.
 * onCreate reads the stored values into the widgets, and the spinner listener tracks the chosen
 * language in mLanguageId. The save button runs saveAllSettings, which writes every value back,
 * switches the app locale and starts MainMenu, and then this screen finishes. The options menu
 * opens the other screens and also finishes this one.
 */
package www.bus.co.il;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Locale;

import www.bus.co.il.common.Constants;

public class Settings extends Activity {
	
	/**
	 * Opened in onCreate; saveAllSettings depends on it, so saving cannot happen before onCreate
	 * has run.
	 */
	SharedPreferences settingPrefer;
	
	private LinearLayout   _mainLogoLinear  = null;
    private Spinner   _languagesSpinner     = null;
    private CheckBox  _busesCheckBox        = null;
    private CheckBox  _trainsCheckBox       = null;
    private EditText  _mailEditText         = null;
    private Button    _saveSettingButton    = null;
    
    private WebView _headerWebView = null;
    private WebView _footerWebView = null;
    
    private String _headerUrl = "";
    private String _footerUrl = "";

	/**
	 * Spinner entries, where the index is the stored language id: 0 for English and 1 for Hebrew.
	 * saveAllSettings maps these ids to the "en" and "he" locales.
	 */
	private String[] languages = {"English", "Hebrew"};
	/**
	 * Current spinner position; it is written under "Language" only when the save button is
	 * pressed.
	 */
	private int mLanguageId = 0;	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings);
        
        // The names are replaced before the adapter is built, so the spinner shows them in the
        // current locale.
        languages[0] = getString(R.string.str_english);
        languages[1] = getString(R.string.str_hebrew);
     
        
        settingPrefer = getSharedPreferences("SettingPrefsFile", Context.MODE_PRIVATE);
        
        // Missing keys fall back to Hebrew, unchecked buses and trains, and an empty email. The
        // flags are stored as ints where 1 means checked; any other value leaves the box
        // unchecked.
        mLanguageId 		 = settingPrefer.getInt("Language", 1);
    	int isBusesChecked   = settingPrefer.getInt("Buses", 0);
    	int isTrainsChecked  = settingPrefer.getInt("Trains", 0);
    	String strUserEmail  = settingPrefer.getString("Email", "");
    	
        _mainLogoLinear = (LinearLayout)findViewById(R.id.Main_Logo_LinearLayout);
    	_mainLogoLinear.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v){
            	// CLEAR_TOP brings an existing MainMenu forward and drops the screens above it;
            	// finish then removes this one as well.
            	Intent chooseIntent = new Intent(Settings.this, MainMenu.class);
                chooseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(chooseIntent);
                finish();
        	}
        });
    	    	
    	_busesCheckBox  = (CheckBox)findViewById(R.id.settings_checkbox_buses);
    	if(isBusesChecked == 1) _busesCheckBox.setChecked(true);
    	else                    _busesCheckBox.setChecked(false);
    	
    	_trainsCheckBox = (CheckBox)findViewById(R.id.settings_checkbox_trains);
    	if(isTrainsChecked == 1) _trainsCheckBox.setChecked(true);
    	else                     _trainsCheckBox.setChecked(false);

    	_mailEditText	= (EditText)findViewById(R.id.settings_ed_txt_mail);
    	_mailEditText.setText(strUserEmail);

    	
    	_saveSettingButton = (Button)findViewById(R.id.settings_btn_save);
    	_saveSettingButton.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			// The order matters: saving starts MainMenu, and finish closes this screen so that
    			// back does not return to it.
    			saveAllSettings();
    			finish();
    		}
    	});
    	
    	
    	_languagesSpinner = (Spinner)findViewById(R.id.settings_spinner_languages);
    	ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, languages);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	_languagesSpinner.setAdapter(adapter);
    	// Selects the stored language; for example, id 1 shows Hebrew. The listener is a field set
    	// during construction, so it already exists when it is attached on the next line.
    	_languagesSpinner.setSelection(mLanguageId);
    	_languagesSpinner.setOnItemSelectedListener(languagesListener);
    	

		_headerWebView = (WebView)findViewById(R.id.advertisement_header_image);
		_headerWebView.getSettings().setJavaScriptEnabled(true); 
		// Both banners ask MainMenu's shared instance for the same "Origin" slot. A null address
		// leaves the web view empty and is only logged.
		_headerUrl = MainMenu._instance.getAdvertiseAddress("Origin", "1");
		
		if(_headerUrl != null)
		{
		    // Load the URL into the WebView
			_headerWebView.loadUrl(_headerUrl);
			_headerWebView.setWebViewClient(new DataWebViewClient()); 
		}
		else
			Log.d("[ERROR]","Not Exist URL!");

		_footerWebView = (WebView)findViewById(R.id.advertisement_footer_image);
		_footerWebView.getSettings().setJavaScriptEnabled(true);
		_footerUrl = MainMenu._instance.getAdvertiseAddress("Origin", "1");
		if(_footerUrl != null)
		{
		    // Load the URL into the WebView
			_footerWebView.loadUrl(_footerUrl);
			_footerWebView.setWebViewClient(new DataWebViewClient());
		}
		else
			Log.d("[ERROR]","Not Exist URL!");
    }
    
    
	/**
	 * Loads each followed link into the same web view and returns true, so taps on a banner stay
	 * inside the view.
	 */
	private class DataWebViewClient extends WebViewClient 
	{

		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
        }
	}
    
    protected void saveAllSettings() {
    	
    	// The whole set of values is rewritten on each save. commit writes synchronously, before
    	// the locale change and restart below.
    	SharedPreferences.Editor editor = settingPrefer.edit();
    	editor.putInt("Language", mLanguageId);
    	
    	if(_busesCheckBox.isChecked()) editor.putInt("Buses", 1);
    	else						   editor.putInt("Buses", 0);
    	
    	if(_trainsCheckBox.isChecked()) editor.putInt("Trains", 1);
    	else						    editor.putInt("Trains", 0);

    	// The email is trimmed before storing; for example, "  abc  " becomes "abc". An empty
    	// field stores an empty string.
    	editor.putString("Email", _mailEditText.getText().toString().trim());
    	editor.commit();
    	
    	Locale locale;
    	// Any id other than 0 selects Hebrew.
    	if(mLanguageId == 0) locale = new Locale("en");
    	else  				 locale = new Locale("he");
    	    	  	 
    	Locale.setDefault(locale);
    	 
    	// A fresh Configuration carries only the locale. Updating the base context's resources
    	// with it makes later string lookups use the new language.
    	Configuration config = new Configuration();
    	config.locale = locale;
    	
    	getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
    	// MainMenu is started without flags, so it comes up under the new language; the caller
    	// then finishes this screen.
    	Intent intentMainMenu = new Intent(this, www.bus.co.il.MainMenu.class);
    	startActivity(intentMainMenu);
    	
    }
	
    
	private AdapterView.OnItemSelectedListener languagesListener = new AdapterView.OnItemSelectedListener() {    	   
	    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
	    	// The position equals the index into languages, so it is kept as the language id
	    	// unchanged.
	    	mLanguageId = position;    		
	    }
	    public void onNothingSelected(AdapterView<?> parent) {
	    }
	};
	    
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) { 
    	
    	// The menu is rebuilt each time it opens. The settings entry is left out because this is
    	// the settings screen, and order 4 is not used.
    	menu.clear();

	    menu.add(0, Constants.MENU_LINE_NUMBER, 0, R.string.main_menu_line_number).setShortcut('1', 'l').setIcon(R.drawable.menubylinename);
	    menu.add(0, Constants.MENU_ORIGIN_DESTINATION, 1, R.string.main_menu_origin_destination).setShortcut('2', 'o').setIcon(R.drawable.menubyroute);
	    menu.add(0, Constants.MENU_LINES_ADDRESS, 2, R.string.main_menu_line_address).setShortcut('3', 'a').setIcon(R.drawable.menubyplace);
	    menu.add(0, Constants.MENU_PHONE_SERVICE, 3, R.string.main_menu_phone_service).setShortcut('4', 'p').setIcon(R.drawable.menucompanies);
	    menu.add(0, Constants.MENU_USE_TERMS, 5, R.string.main_menu_use_terms).setShortcut('6', 't').setIcon(R.drawable.menuterms);
	    
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// Each handled entry opens its screen and finishes this one without saving, so unsaved
    	// changes are dropped.
    	switch (item.getItemId()) {  
    	
			case Constants.MENU_LINE_NUMBER: 
		    	{
					Intent intentLineNumber = new Intent(this, LineNumber.class);
					startActivity(intentLineNumber);
					finish();
					break;
		    	}
			case Constants.MENU_ORIGIN_DESTINATION:
		    	{
					Intent intentOrigin = new Intent(this, OriginDestination.class);
					startActivity(intentOrigin);
					finish();
					break;
		    	}
			case Constants.MENU_LINES_ADDRESS:
		    	{
					Intent intentAddress = new Intent(this, ByAddress.class);
					startActivity(intentAddress);
					finish();
					break;
		    	}
			case Constants.MENU_PHONE_SERVICE:
		    	{
					Intent intentPhoneService = new Intent(this, PhoneServicesActivity.class);
					startActivity(intentPhoneService);
					finish();
					break;
		    	}
			case Constants.MENU_USE_TERMS:
		    	{
					Intent intentUseTerms = new Intent(this, UseTerms.class);
					startActivity(intentUseTerms);
					finish();
					break;
		    	}
			default: break;
    	}    
    	
    	// Returns false for every item, including the handled ones.
    	return false;  	
    		
    }

}
