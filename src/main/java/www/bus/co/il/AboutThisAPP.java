/*
 * Shows the text stored in the static aboutThisAPPString in a TextView and loads an advertisement
 * address into the header and footer web views. Both addresses come from MainMenu's
 * getAdvertiseAddress with the arguments "LineNumber" and "1". The options menu is rebuilt each
 * time it is prepared, with six entries. Choosing an entry starts the matching screen and leaves
 * this one on the back stack.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import www.bus.co.il.common.Constants;

/**
 * Screen that shows the static about text between a header and a footer web view. It ends with
 * initAdvertisementViews so the base class can attach its click handling to those views.
 */
public class AboutThisAPP extends ActivityEx
{
	//Main Content
	public static String aboutThisAPPString = "";
	
	/**
	 * Built and given a back-key listener in onCreate; this class has no call that shows it.
	 */
	private ProgressDialog LoadingDialog = null;
	private AlertDialog.Builder validationAlertDialog = null;
	private TextView AboutThis = null;
	
	private WebView _headerWebView = null;
	private WebView _footerWebView = null;
	private String _headerUrl = "";
	private String _footerUrl = "";
	
	/**
	 * Created while the activity is constructed, so its alert runs on the main thread. It
	 * dereferences validationAlertDialog, so it needs onCreate to have built that builder before
	 * any message arrives.
	 */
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
		setContentView(R.layout.aboutthisapp);
		
		if (LoadingDialog == null)
			LoadingDialog = new ProgressDialog(this);

		LoadingDialog.setMessage(getResources().getText(R.string.txt_fetching_keywords));
		// A back press cancels the dialog. Returning false still lets the dialog's default key
		// handling see the event.
		LoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					LoadingDialog.cancel();
				}
					return false;
			}});
		
		if (validationAlertDialog == null)
			validationAlertDialog = new AlertDialog.Builder(this);
		
		validationAlertDialog.setIcon(R.drawable.ic_dialog_alarm);
		validationAlertDialog.setTitle(R.string.txt_warning);
		// The listener is empty, so OK only closes the alert; the dialog buttons dismiss it by
		// default.
		validationAlertDialog.setPositiveButton(R.string.txt_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
					}
				});
		AboutThis = (TextView)findViewById(R.id.txtView_About);
		
		// Shows whatever another class stored in the static field before this screen was created.
		// With the default empty string, the view is blank.
		AboutThis.setText(aboutThisAPPString);
		
		_headerWebView = (WebView)findViewById(R.id.advertisement_header_image);
		_headerWebView.getSettings().setJavaScriptEnabled(true);
		
		// Reads through MainMenu._instance, so a MainMenu must have been created first. A null
		// result is only logged and leaves the header empty.
		_headerUrl = MainMenu._instance.getAdvertiseAddress("LineNumber", "1");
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
		
		// Uses the same key and index as the header lookup above.
		_footerUrl = MainMenu._instance.getAdvertiseAddress("LineNumber", "1");
		if(_footerUrl != null)
	    {
			_footerWebView.loadUrl(_footerUrl);
			_footerWebView.setWebViewClient(new DataWebViewClient());
	    }
		else
		{
			Log.d("[ERROR]", "Not Exist URL!");
		}
		
		
		// Must come last: it looks up the two web views loaded above, sets touch listeners on them
		// and replaces their clients.
		super.initAdvertisementViews();
	}
	
	/**
	 * Loads clicked links inside the same web view. It applies only until
	 * initAdvertisementViews installs the shared client.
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
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		  // onPrepareOptionsMenu runs every time the menu opens, so without the clear each opening
		  // would add six more items.
		  menu.clear();
		  menu.add(0, Constants.MENU_LINE_NUMBER, 0, R.string.main_menu_line_number).setShortcut('1', 'l').setIcon(R.drawable.menubylinename);//Line Number
		  menu.add(0, Constants.MENU_ORIGIN_DESTINATION, 1, R.string.main_menu_origin_destination).setShortcut('2', 'o').setIcon(R.drawable.menubyroute);//Origin Destination
		  menu.add(0, Constants.MENU_LINES_ADDRESS, 2, R.string.main_menu_line_address).setShortcut('3', 'a').setIcon(R.drawable.menubyplace);//By Address
		  menu.add(0, Constants.MENU_PHONE_SERVICE, 3, R.string.main_menu_phone_service).setShortcut('4', 'p').setIcon(R.drawable.menucompanies);//Phone services
		  menu.add(0, Constants.MENU_SETTINGS, 4, R.string.main_menu_line_settings).setShortcut('5', 's').setIcon(R.drawable.settings);//Settings
		  menu.add(0, Constants.MENU_USE_TERMS, 5, R.string.main_menu_use_terms).setShortcut('6', 't').setIcon(R.drawable.menuterms);//use terms
		  
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Unlike ByAddress, no branch calls finish, so this screen stays beneath the one it
		// starts.
		switch (item.getItemId()) 
		{	
			case Constants.MENU_LINE_NUMBER:
				//Line Number
				Intent intentLineNumber = new Intent(this, LineNumber.class);
				startActivity(intentLineNumber);
				break;
			case Constants.MENU_ORIGIN_DESTINATION:
				//Origin Destination
				Intent intentOrigin = new Intent(this, OriginDestination.class);
				startActivity(intentOrigin);
				break;
			case Constants.MENU_LINES_ADDRESS:
				//Address
				Intent intentAddress = new Intent(this, ByAddress.class);
				startActivity(intentAddress);
				break;
			case Constants.MENU_PHONE_SERVICE:
				//Phone Services
				Intent intentPhoneService = new Intent(this, PhoneServicesActivity.class);
				startActivity(intentPhoneService);
				break;
			case Constants.MENU_SETTINGS:
				//Settings
				Intent intentSettings = new Intent(this, Settings.class);
				startActivity(intentSettings);
				break;
			case Constants.MENU_USE_TERMS:
				//Use Terms
				Intent intentUseTerms = new Intent(this, UseTerms.class);
				startActivity(intentUseTerms);
				break;	
			default:
				break;
		 }
		return false;
	}
	
}
