/*
 * Shows the service's legal text, which is downloaded as XML and parsed by HelpParser, alongside
 * two advertisement web views. onCreate prepares a progress dialog and a warning dialog, loads the
 * banners, shows the progress dialog and starts a worker thread. That thread builds the request
 * with getUseTermsUrl and calls getUseTerms, which parses the reply and posts the text to the text
 * view. On failure the thread messages ConnectionErrorMessageHandler, which shows the
 * connection-error warning on the UI thread. The options menu opens the other screens.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import www.bus.co.il.common.Constants;
import www.bus.co.il.parser.HelpParser;

public class UseTerms extends Activity {
	
    public static String useTermsString = "";
    
	/**
	 * Created in onCreate and dismissed by the worker thread whether the download succeeds or
	 * fails.
	 */
	private ProgressDialog 	  LoadingDialog       = null;
	private AlertDialog.Builder validationAlertDialog = null;
	private TextView  txtView_UseTerms    = null;
	
    private WebView _headerWebView = null;
    private WebView _footerWebView = null;
    
    private String _headerUrl = "";
    private String _footerUrl = "";
    
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.useterms);
        
       	// The fields start null, so each new activity instance builds its own dialogs here.
       	if(LoadingDialog == null)
    		LoadingDialog = new ProgressDialog(this);
    	LoadingDialog.setMessage(getResources().getText(R.string.txt_fetching_keywords));
        
        LoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back cancels the loading dialog. Returning false lets the key event continue to
                // the dialog's normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    LoadingDialog.cancel();
                return false;
            }
        });
        if(validationAlertDialog == null)
			validationAlertDialog = new AlertDialog.Builder(this);
		validationAlertDialog.setIcon(R.drawable.ic_dialog_alarm);
		validationAlertDialog.setTitle(R.string.txt_warning); 
		// The button only closes the warning; the text view keeps whatever it already showed.
		validationAlertDialog.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        }
	    }); 
        
    	/*
         * findViewById() returns the text view widget defined in the xml file.
         * Temper with the contents of this text view to display new text.
         */
    	txtView_UseTerms = (TextView)findViewById(R.id.txtView_UseTerms);
    	
		_headerWebView = (WebView)findViewById(R.id.advertisement_header_image);
		_headerWebView.getSettings().setJavaScriptEnabled(true); 
		// Both banners use the "LineNumber" slot from MainMenu's shared instance. A null address
		// is only logged.
		_headerUrl = MainMenu._instance.getAdvertiseAddress("LineNumber", "1");
		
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
		_footerUrl = MainMenu._instance.getAdvertiseAddress("LineNumber", "1");
		if(_footerUrl != null)
		{
		    // Load the URL into the WebView
			_footerWebView.loadUrl(_footerUrl);
			_footerWebView.setWebViewClient(new DataWebViewClient());
		}
		else
			Log.d("[ERROR]","Not Exist URL!");
		
		// Shown before the thread starts, so it covers the whole download and parse.
		LoadingDialog.show();
		Thread initThread = new Thread(new Runnable() {
					public void run() {
						// The sleep, the download and the parse run on this thread; getUseTerms posts
						// the text to the UI thread.
						try {
							boolean bConnectionSuccess = false;
							// A short pause before the network request; an interrupt here is
							// caught below like any other failure.
							Thread.sleep(100);
							
							String netAddress = getUseTermsUrl();

							bConnectionSuccess = getUseTerms(netAddress);
							if(bConnectionSuccess)
								LoadingDialog.dismiss();
							else
							{
								LoadingDialog.dismiss();
				    			// The handler belongs to the UI thread, so the warning is shown
				    			// there even though this code runs on the worker.
				    			ConnectionErrorMessageHandler.sendMessage(ConnectionErrorMessageHandler.obtainMessage());
							}
						} catch (Exception e) {
							LoadingDialog.dismiss();
			    			ConnectionErrorMessageHandler.sendMessage(ConnectionErrorMessageHandler.obtainMessage());
						}
					}
				});initThread.start();
		
    }

	/**
	 * Created while the activity is constructed on the main thread, so the no-argument Handler
	 * binds to that thread's looper. Messages carry no data and only trigger the warning.
	 */
	Handler ConnectionErrorMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			validationAlertDialog.setMessage(UseTerms.this.getString(R.string.txt_internet_connection_error));
			validationAlertDialog.show();
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
   }

    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) { 
    	
    	// Rebuilt on each opening. The terms entry is absent because this is the terms screen.
    	menu.clear();

	    menu.add(0, Constants.MENU_LINE_NUMBER, 0, R.string.main_menu_line_number).setShortcut('1', 'l').setIcon(R.drawable.menubylinename);
	    menu.add(0, Constants.MENU_ORIGIN_DESTINATION, 1, R.string.main_menu_origin_destination).setShortcut('2', 'o').setIcon(R.drawable.menubyroute);
	    menu.add(0, Constants.MENU_LINES_ADDRESS, 2, R.string.main_menu_line_address).setShortcut('3', 'a').setIcon(R.drawable.menubyplace);
	    menu.add(0, Constants.MENU_PHONE_SERVICE, 3, R.string.main_menu_phone_service).setShortcut('4', 'p').setIcon(R.drawable.menucompanies);
	    menu.add(0, Constants.MENU_SETTINGS, 4, R.string.main_menu_line_settings).setShortcut('5', 's').setIcon(R.drawable.settings);
	    
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// Each handled entry starts its screen, and all but the phone service entry also finish
    	// this one, so back from the phone screen returns here. Every item returns false.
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
					break;
		    	}
			case Constants.MENU_SETTINGS:
	    	{
				Intent intentSettings = new Intent(this, Settings.class);
				startActivity(intentSettings);
                finish();
    			break;
	    	}
			default: break;
    	}    
    	
    	return false;  	
    		
    }

    /**
     * Builds a GET request for the service's GetSystemText action with the Legal text type.
     * Constants.DeviceTID and Constants.LanguageID are appended as the DeviceTID and LanguageID
     * parameters.
     */
    private String getUseTermsUrl(){
    	String returnNetAddress = "";
    	
    	returnNetAddress = "https://www.transit.example/OtobusimCoreApi/Engine.aspx?LoginName=YOUR_LOGIN_NAME&Password=YOUR_PASSWORD&DeviceTID=" + 
       			Constants.DeviceTID + 
    			"&SoapAction=GetSystemText&SystemTextType=Legal&LanguageID=" + 
    			Constants.LanguageID;
    	
    	return returnNetAddress;
    }

   /**
    * Returns false on any network or parse error and leaves the text untouched. Returns true only
    * after the text has been posted to the text view. The declared exceptions are caught inside.
    */
   private boolean getUseTerms(String _netAddress)  throws MalformedURLException, IOException
   {
      // Collects the parsed text, which is read through gethelp only after parsing completes. It
      // is captured by the Runnable below, which Java permits because it is never reassigned.
      HelpParser oldParser = new HelpParser();
   
      try
      {
    	//create the factory
         SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        //create a parser
         SAXParser parser = parserFactory.newSAXParser();
        //create the reader (scanner)
         XMLReader reader = parser.getXMLReader();
        // do not resolve external entities from the downloaded document
         try
         {
            // These calls are wrapped in their own try, so a parser that rejects the features
            // still goes on to parse the reply.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         }
         catch (Exception ignored)
         {
         }
     
        //create our url object to parse
         URL url = new URL(_netAddress);
         // Logged before the connection is opened.
         Log.v("TRANSIT.EXAMPLE", "URL is " + url.toString());
     
        //assign our handler, get the stream and parse the xml
         reader.setContentHandler(oldParser);
         // try-with-resources closes the stream whether parsing finishes or throws.
         try (InputStream in = url.openStream()) {
            reader.parse(new InputSource(in));
         }
      }
      catch (Exception e) 
      {
      	// Any failure in parser setup, connection or parsing lands here and returns false without
      	// touching the text view.
      	e.printStackTrace();
         Log.e("TRANSIT.EXAMPLE", "Exception caught while parsing xml: " + e.getClass());
         return false;
      }
 
     // Reached only after a complete parse. The caller runs on a worker thread, so setText is
     // posted to the UI thread.
     runOnUiThread(new Runnable() {
        public void run() {
           // Replaces the text view's content with the full parsed text.
           txtView_UseTerms.setText(oldParser.gethelp());
        }
     });
    
     return true;
   }
   
	/**
	 * Keeps followed banner links inside the same web view by loading them itself and returning
	 * true.
	 */
	private class DataWebViewClient extends WebViewClient 
	{
	
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
        }
	}

}
