/*
 * Lets the user pick either a trip origin or a destination, as chosen by the "SelectAddress"
 * intent extra, and writes the choice into static fields of OriginDestination before closing. A
 * typed name, or one tapped in the saved history list, is resolved to a place ID on a background
 * thread through GetPlaceIDByFullName. A place that is found becomes the newest history entry in
 * the "placehistorylist" preferences, and failures come back through Handlers that show a shared
 * alert on the UI thread. The current-location button skips the lookup entirely. Header and footer
 * WebViews load advertisement URLs from MainMenu._instance, so it must be set.
 */
package www.bus.co.il;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import www.bus.co.il.common.Constants;
import www.bus.co.il.common.GetPlaceIDByFullName;

public class SelectOrigin extends Activity {
	
	private LinearLayout _mainLogoLinear = null;
	
	private TextView mSelectOrigin = null;
	private TextView mEnterOrigin = null;
	private EditText  _enterOriginEditText = null;
	private Button _goButton = null;
	private Button _useLocationButton = null;
	private WebView _headerWebView = null;
	private WebView _footerWebView = null;
	private String _headerUrl = "";
	private String _footerUrl = "";
	
	/**
	 * Read from the intent in onCreate; every branch that labels the screen or writes to
	 * OriginDestination tests for 0 and treats any other value as destination.
	 */
	private int mSelectType = 0;	// 0: Select Origin, 1: Select Destination
	/**
	 * History is stored as history_count plus 1-based address_N and id_N pairs, with the newest at
	 * slot 1.
	 */
	private SharedPreferences placeListPrefer;
	protected Editor placeHistoryList;
	private ListView listView = null;
	/**
	 * addresses and ids are parallel lists: the same index gives a place name and its ID, and the
	 * adapter shows addresses directly.
	 */
	private ArrayList<String> addresses;
	private ArrayList<String> ids;
	private ArrayAdapter<String> historyAdapter;
	
	/**
	 * One Builder is shared by all three Handlers; each sets its own message and calls show(),
	 * which builds a fresh dialog.
	 */
	private Builder validationAlertDialog = null;
	private ProgressDialog LoadingDialog = null;
	
	/**
	 * These Handlers are created with the activity, on the main thread, so they bind to its
	 * Looper. The lookup thread posts to them so the alert dialog is shown on the UI thread, unless
	 * the user has left the screen meanwhile.
	 */
	Handler originErrorMessageHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		// A lookup can finish after the user has left, so the message is dropped instead of
    		// being shown on a closing screen.
    		if(isFinishing())
    			return;
    		// The field's current text fills the message, so it names what was looked up unless
    		// the user has edited it meanwhile.
    		validationAlertDialog.setMessage(getString(R.string.txt_warning_not_found_origin, _enterOriginEditText.getText().toString().trim()));
        	validationAlertDialog.show();
    	}
    };
    
    Handler destinationErrorMessageHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		if(isFinishing())
    			return;
    		validationAlertDialog.setMessage(getString(R.string.txt_warning_not_found_destination, _enterOriginEditText.getText().toString().trim()));
        	validationAlertDialog.show();
    	}
    };
    
    Handler ConnectionErrorMessageHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		if(isFinishing())
    			return;
    		validationAlertDialog.setMessage(getString(R.string.txt_internet_connection_error));
        	validationAlertDialog.show();
    	}
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.origin);
		placeListPrefer = getSharedPreferences("placehistorylist", Context.MODE_PRIVATE);
		
		if(LoadingDialog==null)
			LoadingDialog = new ProgressDialog(SelectOrigin.this);
		LoadingDialog.setMessage(getResources().getText(R.string.txt_fetching_keywords));
		// Back cancels only the dialog; the lookup thread keeps running and may still finish the
		// screen or post an alert. Returning false leaves the key to default handling.
		LoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
        	@Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
        		if(keyCode == KeyEvent.KEYCODE_BACK)
        		{
        			LoadingDialog.cancel();
        		}
        		return false;
			}
        });
		
		if(validationAlertDialog==null)
			validationAlertDialog = new Builder(this);
		validationAlertDialog.setIcon(R.drawable.ic_dialog_alarm);
		validationAlertDialog.setTitle(R.string.txt_warning);
		// The OK listener does nothing; the dialog closes on its own when the button is pressed.
		validationAlertDialog.setPositiveButton(R.string.txt_ok, new  DialogInterface.OnClickListener() {

    	    
    	    public void onClick(DialogInterface dialog, int which) {
    	    }
    	});
		
		// Entries load from slot 1 upward, and a name already seen is skipped, so the first ID
		// stored for it is kept. Example: stored A, B, A with IDs 7, 8, 9 gives addresses [A, B]
		// and ids [7, 8]; an entry missing from storage loads as an empty string.
		int count = placeListPrefer.getInt("history_count", 0);   // restore count
		addresses = new ArrayList<String>();
        ids = new ArrayList<String>();
        for(int i=0; i<count; i++){
        	String strAddress = placeListPrefer.getString("address_"+(i+1), "");    // restore address string value.
        	String strID = placeListPrefer.getString("id_"+(i+1), "");    		    // restore id string value.
        	boolean bExistAddress = false;
        	for(int j=0; j<addresses.size(); j++){
            	//check used name.
            	if(addresses.get(j).equals(strAddress)){
            		bExistAddress = true;
            		break;
        	    }
            }
        	
        	if(!bExistAddress){
        		addresses.add(strAddress);
        		ids.add(strID);
        	}
        }
        
		mSelectType = getIntent().getIntExtra("SelectAddress", 0);
		
		mSelectOrigin = (TextView)findViewById(R.id.Menu_Select_Origin_Destination);
		mEnterOrigin = (TextView)findViewById(R.id.Enter_Origin_Destination);
		if(mSelectType==0)
		{
			mSelectOrigin.setText(getText(R.string.str_selectorigin));
			mEnterOrigin.setText(getText(R.string.str_enterorigin));
		}
		else
		{
			mSelectOrigin.setText(getText(R.string.str_selectdestination));
			mEnterOrigin.setText(getText(R.string.str_enterdestination));
		}
		
		_mainLogoLinear = (LinearLayout)findViewById(R.id.Main_Logo_LinearLayout);
		_mainLogoLinear.setOnClickListener(new OnClickListener() {
		
		public void onClick(View v) {
			
			// CLEAR_TOP returns to an existing MainMenu and drops the screens above it, instead of
			// stacking a new copy.
			Intent chooseIntent = new Intent(SelectOrigin.this, MainMenu.class);
			chooseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			SelectOrigin.this.startActivity(chooseIntent);	
			finish();
		}
		});
		
		_enterOriginEditText = (EditText)findViewById(R.id.select_origin_ed_txt_origin);
		_goButton = (Button)findViewById(R.id.select_origin_btn_go);
		_goButton.setOnClickListener(new OnClickListener() {
		
		public void onClick(View v) {
			goClicked();
		}
		});
		
		_useLocationButton = (Button)findViewById(R.id.select_origin_btn_location);
		_useLocationButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(mSelectType==0){
					// Current location sets the display text and the full name to the localized
					// label and clears the place ID, so no earlier pick travels on.
					OriginDestination.strOrigin = getString(R.string.txt_current_location);
					OriginDestination.StartPlaceFullName = getString(R.string.txt_current_location);
					OriginDestination.StartPlaceID = "";
				}else{
					OriginDestination.strDestination = getString(R.string.txt_current_location);
					OriginDestination.EndPlaceFullName = getString(R.string.txt_current_location);
					OriginDestination.EndPlaceID = "";
				}
				finish();
			}
		});
		
		listView = (ListView)findViewById(R.id.listView);
        historyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, addresses);
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(mSavedListItemClicked);
        
        _headerWebView = (WebView)findViewById(R.id.advertisement_header_image);
        _headerWebView.getSettings().setJavaScriptEnabled(true);
        // A null URL leaves the view blank and only logs; the client is attached only when a URL
        // exists.
        _headerUrl = MainMenu._instance.getAdvertiseAddress("SelectOrigin", "1");
        if(_headerUrl!=null){
        	_headerWebView.loadUrl(_headerUrl);
        	_headerWebView.setWebViewClient(new DataWebViewClient());
        }else{
        	Log.d("[ERROR]", "Not Exist URL!");
        }
        
        _footerWebView = (WebView)findViewById(R.id.advertisement_footer_image);
        _footerWebView.getSettings().setJavaScriptEnabled(true);
        _footerUrl = MainMenu._instance.getAdvertiseAddress("SelectOrigin", "1");
        if(_footerUrl!=null){
        	_footerWebView.loadUrl(_footerUrl);
        	_footerWebView.setWebViewClient(new DataWebViewClient());
        }else{
        	Log.d("[ERROR]", "Not Exist URL!");
        }
	}
	private void goClicked(){
		// Empty input after trimming clears the stored place ID and neither runs a lookup nor
		// closes the screen; otherwise the dialog shows and the name is resolved off the UI
		// thread.
		if(mSelectType==0)
		{
			OriginDestination.strOrigin = _enterOriginEditText.getText().toString().trim();
			if( OriginDestination.strOrigin==null || OriginDestination.strOrigin.length() < 1)
			{
				OriginDestination.StartPlaceID = "";
			}
			else
			{
				LoadingDialog.show();
				new Thread(new Runnable()
				{
					public void run()
					{
						// The text is read again on the worker thread, so it matches strOrigin
						// only if the field has not changed since the tap.
						String strPlaceName = _enterOriginEditText.getText().toString().trim();
						try
						{
							// Three outcomes: null or empty means not found, the literal
							// "Connection Error" shows the connection message, and anything else
							// is taken as the place ID. The full name is read only after a
							// successful getPlaceID call.
							String strPlaceID = GetPlaceIDByFullName.getPlaceID(strPlaceName);
							LoadingDialog.dismiss();
							if(strPlaceID==null || strPlaceID.length()==0)
								originErrorMessageHandler.sendMessage(originErrorMessageHandler.obtainMessage());
							else if(strPlaceID.equals("Connection Error"))
								ConnectionErrorMessageHandler.sendMessage(ConnectionErrorMessageHandler.obtainMessage());
							else
							{
								// Save HistoryPlaceData with ID
								OriginDestination.StartPlaceID = strPlaceID;
								String strPlaceFullName = GetPlaceIDByFullName.getPlaceName();
								OriginDestination.StartPlaceFullName = strPlaceFullName;
								OriginDestination.strOrigin = strPlaceFullName;
								// The lookup's full name, not the typed text, becomes both the
								// display text and the history key, so a partial name is replaced
								// by the resolved one; finish() then returns to the caller with
								// the static fields set.
								saveSelectedPlace(strPlaceFullName, strPlaceID);
								finish();
							}
						}
						catch(Exception e)
						{
							// Any exception from the lookup is reported as not found, not as a
							// connection error.
							LoadingDialog.dismiss();
							originErrorMessageHandler.sendMessage(originErrorMessageHandler.obtainMessage());
						}
					}
				}).start();
			}
		}
		else
		{
			OriginDestination.strDestination = _enterOriginEditText.getText().toString().trim();
			// Destination clears EndPlaceID before the check, so an earlier ID is dropped even
			// when a lookup follows and fails; the origin branch clears StartPlaceID only for
			// empty input.
			OriginDestination.EndPlaceID = "";
			if( OriginDestination.strDestination==null || OriginDestination.strDestination.length() < 1)
			{
				OriginDestination.EndPlaceID = "";
			}
			else
			{
				LoadingDialog.show();
				new Thread(new Runnable()
				{
					public void run()
					{					
						String strPlaceName = _enterOriginEditText.getText().toString().trim();
						try
						{
							// The three outcomes match the origin branch, but not found uses the
							// destination message.
							String strPlaceID = GetPlaceIDByFullName.getPlaceID(strPlaceName);
							LoadingDialog.dismiss();
							if(strPlaceID==null || strPlaceID.length()==0)
								destinationErrorMessageHandler.sendMessage(destinationErrorMessageHandler.obtainMessage());
							else if(strPlaceID.equals("Connection Error"))
								ConnectionErrorMessageHandler.sendMessage(ConnectionErrorMessageHandler.obtainMessage());
							else
							{
								// Save HistoryPlaceData with ID
								OriginDestination.EndPlaceID = strPlaceID;
								String strPlaceFullName = GetPlaceIDByFullName.getPlaceName();
								OriginDestination.EndPlaceFullName = strPlaceFullName;
								OriginDestination.strDestination = strPlaceFullName;
								saveSelectedPlace(strPlaceFullName, strPlaceID);
								finish();
							}
						}
						catch(Exception e)
						{
							LoadingDialog.dismiss();
							destinationErrorMessageHandler.sendMessage(destinationErrorMessageHandler.obtainMessage());
						}
					}
				}).start();
			}					
		}
	}
	private OnItemClickListener mSavedListItemClicked = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        			// Filling the field and calling goClicked() sends a history tap through the
        			// same lookup as typing, instead of reusing the stored ID.
        			String address = addresses.get(pos);
                	_enterOriginEditText.setTag(new Object());
                	_enterOriginEditText.setText(address);
                	goClicked();
        }
    };
	
	private void saveSelectedPlace(String placeName, String placeID)
    {
		// Rewrites the whole history: clear(), then the new place at slot 1 and the loaded list
		// shifted by one; duplicates are removed only on the next load. Example: with addresses
		// [A, B], saving A gives count 3 with A, A, B, which reloads as [A, B] with A's new ID.
		placeHistoryList = placeListPrefer.edit();
		placeHistoryList.clear();
		
		placeHistoryList.putInt("history_count", addresses.size()+1);
		
		placeHistoryList.putString("address_1", placeName);
		placeHistoryList.putString("id_1", placeID);
		
		for(int i=0; i<addresses.size(); i++)
		{
			placeHistoryList.putString("address_"+(i+2), addresses.get(i));
			placeHistoryList.putString("id_"+(i+2), ids.get(i));
		}
		
		// commit() writes synchronously, here on the lookup thread that calls this method.
		placeHistoryList.commit();
    }
	
	@Override	
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Rebuilt on each prepare; these five items use the local constants below and include no
		// terms-of-use entry.
		menu.clear();
		 
		menu.add(0, MENU_LINE_NUMBER, 0, R.string.main_menu_line_number)
		.setShortcut('1', 'l')
		.setIcon(R.drawable.menubylinename);
		menu.add(0, MENU_ORIGIN_DESTINATION, 1, R.string.main_menu_origin_destination)
		.setShortcut('2', 'o')
		.setIcon(R.drawable.menubyroute);
		menu.add(0, MENU_LINES_ADDRESS, 2, R.string.main_menu_line_address)
		.setShortcut('3', 'a')
		.setIcon(R.drawable.menubyplace);
		menu.add(0, MENU_PHONE_SERVICE, 3, R.string.main_menu_phone_service)
		.setShortcut('4', 'p')
		.setIcon(R.drawable.menucompanies);
		menu.add(0, MENU_SETTINGS, 4, R.string.main_menu_line_settings)
		.setShortcut('5', 's')
		.setIcon(R.drawable.settings);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	private static final int MENU_LINE_NUMBER = 0;
	private static final int MENU_ORIGIN_DESTINATION = 1;
	private static final int MENU_LINES_ADDRESS = 2;
	private static final int MENU_PHONE_SERVICE = 3;
	private static final int MENU_SETTINGS = 4;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each choice opens its screen and finishes this one; the method returns false in every
		// case.
		switch (item.getItemId())
		{
		case MENU_LINE_NUMBER:
			Intent intentLineNumber = new Intent(SelectOrigin.this, LineNumber.class);
			startActivity(intentLineNumber);
			finish(); 
			break;  
		case MENU_ORIGIN_DESTINATION:
			Intent intentOrigin = new Intent(SelectOrigin.this, OriginDestination.class);
			startActivity(intentOrigin);
			finish();
			break;
		case MENU_LINES_ADDRESS:
			Intent intentAddress = new Intent(SelectOrigin.this, ByAddress.class);
			startActivity(intentAddress);
			finish();
			break;
		case MENU_PHONE_SERVICE:
			Intent intentPhoneService = new Intent(SelectOrigin.this, PhoneServicesActivity.class);
			startActivity(intentPhoneService);
			finish();
			break;
		case MENU_SETTINGS:
			Intent intentSettings = new Intent(SelectOrigin.this, Settings.class);
			startActivity(intentSettings);
			finish();
			break;
		case Constants.MENU_USE_TERMS:
			Intent intentUseTerms = new Intent(SelectOrigin.this, UseTerms.class);
			startActivity(intentUseTerms);
			finish();
			break;
		
		}

		return false;
	}
	
	/**
	 * Returning true after loadUrl keeps tapped links inside the advertisement WebView instead of
	 * handing them to another app.
	 */
	private class DataWebViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
}
