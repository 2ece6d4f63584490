/*
 * Lets the user type a message, a sender name and an email address, then sends them as query
 * parameters of a GET request that opens in the WebSite screen. onCreate gives each field a
 * TextWatcher that clears its error once the user edits it, and the submit button runs
 * validation() before postMessage(). validation() stops at the first empty or malformed field, so
 * at most one error shows at a time. postMessage() builds the URL, and viewPostResult() hands it
 * to WebSite through static fields before closing this screen. The options menu jumps to other
 * screens and closes this one.
 */
package www.bus.co.il;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import www.bus.co.il.common.Constants;
import www.bus.co.il.common.Utils;
import www.bus.co.il.common.cmValidate;

public class ReportError extends ActivityEx {
	
	EditText message = null;
	EditText senderName = null;
	EditText emailAddress = null;
	Button submitButton = null;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.reporterror);
        
        message = (EditText)this.findViewById(R.id.editText_Message);
        message.addTextChangedListener(new MessageTextWatcher());
        
        senderName = (EditText)this.findViewById(R.id.editText_SenderName);
        senderName.addTextChangedListener(new SenderNameTextWatcher());
        
        emailAddress = (EditText)this.findViewById(R.id.editText_EmailAddress);
        emailAddress.addTextChangedListener(new EmailTextWatcher());
        
        submitButton = (Button)this.findViewById(R.id.button_Submit);
        // Nothing is sent unless validation() returns true; on failure the field it flagged keeps
        // its error and the focus.
        submitButton.setOnClickListener(new Button.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		if(validation())
        			postMessage();
        		
        	}
        });
        super.initAdvertisementViews();
    }
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	public void postMessage()
	{
		
        // Each value is trimmed and then URL-encoded so spaces, ampersands or non-Latin text
        // cannot break the query string; LanguageID is appended as it stands.
        String strAvailableAddress = "https://transit-info.example/otobusim/mobile/ContactUs.asp?LanguageID=" + Constants.LanguageID + "&IsUpdate=1&Text=" 
												+ Utils.urlEncode(message.getText().toString().trim()) + "&Sender=" + Utils.urlEncode(senderName.getText().toString().trim())
												+ "&Email=" + Utils.urlEncode(emailAddress.getText().toString().trim());
        
        viewPostResult(strAvailableAddress);
		
	}
	public void viewPostResult(String url)
	{
		// WebSite reads its target from these static fields, so they must be set before
		// startActivity; finish() then drops the form from the back stack.
		WebSite.url = url;
		WebSite.bBeShownWebSite = false;
		Intent intentWebSite = new Intent(ReportError.this, WebSite.class);
		startActivity(intentWebSite);
		finish();
	}
	
	/**
	 * Checks run in a fixed order: message, sender, email present, then email well-formed; the
	 * first failure sets an error and focus and skips the rest. Example: a filled message with a
	 * blank sender and a blank email shows only the sender error.
	 */
	private boolean validation()
    {
    	boolean bAllFieldsValid = false;
    	if(!cmValidate.hasText(message)){
    		message.setError(getString(R.string.err_enter_message));
    		message.requestFocus();
    	}else if(!cmValidate.hasText(senderName)){
    		senderName.setError(getString(R.string.err_enter_sender_name));
    		senderName.requestFocus();
    	}else if(!cmValidate.hasText(emailAddress)){
    		emailAddress.setError(getString(R.string.err_enter_email));
    		emailAddress.requestFocus();
    	}else if(!cmValidate.isEmailAddress(emailAddress, true)){
    		emailAddress.setError(getString(R.string.err_invalid_email));
    		emailAddress.requestFocus();
    	}else{
        	bAllFieldsValid = true;
        }
    	return bAllFieldsValid;
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is rebuilt on every prepare call; without clear() the items would be added
		// again each time the menu opens.
		menu.clear();

		menu.add(0, Constants.MENU_LINE_NUMBER, 0, R.string.main_menu_line_number)
		.setShortcut('1', 'l')
		.setIcon(R.drawable.menubylinename);
		menu.add(0, Constants.MENU_ORIGIN_DESTINATION, 1, R.string.main_menu_origin_destination)
		.setShortcut('2', 'o')
		.setIcon(R.drawable.menubyroute);
		menu.add(0, Constants.MENU_LINES_ADDRESS, 2, R.string.main_menu_line_address)
		.setShortcut('3', 'a')
		.setIcon(R.drawable.menubyplace);
		menu.add(0, Constants.MENU_PHONE_SERVICE, 3, R.string.main_menu_phone_service)
		.setShortcut('4', 'p')
		.setIcon(R.drawable.menucompanies);
		menu.add(0, Constants.MENU_SETTINGS, 4, R.string.main_menu_line_settings)
		.setShortcut('5', 's')
		.setIcon(R.drawable.settings);
		menu.add(0, Constants.MENU_USE_TERMS, 5, R.string.main_menu_use_terms)
		.setShortcut('6', 't')
		.setIcon(R.drawable.menuterms);
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every choice opens its screen and finishes this one, so the form is not kept underneath;
		// the method returns false whatever was chosen.
		switch (item.getItemId())
		{
		case Constants.MENU_LINE_NUMBER:
			Intent intentLineNumber = new Intent(ReportError.this, LineNumber.class);
			startActivity(intentLineNumber);
			finish();
			break;  
		case Constants.MENU_ORIGIN_DESTINATION:
			Intent intentOrigin = new Intent(ReportError.this, OriginDestination.class);
			startActivity(intentOrigin);
			finish();
			break;
		case Constants.MENU_LINES_ADDRESS:
			Intent intentAddress = new Intent(ReportError.this, ByAddress.class);
			startActivity(intentAddress);
			finish();
			break;
		case Constants.MENU_PHONE_SERVICE:
			Intent intentPhoneService = new Intent(ReportError.this, PhoneServicesActivity.class);
			startActivity(intentPhoneService);
			finish();
			break;
		case Constants.MENU_SETTINGS:
			Intent intentSettings = new Intent(ReportError.this, Settings.class);
			startActivity(intentSettings);
			finish();
			break;
		case Constants.MENU_USE_TERMS:
			Intent intentUseTerms = new Intent(ReportError.this, UseTerms.class);
			startActivity(intentUseTerms);
			finish();
			break;
		}

		return false;
	}

	
	/**
	 * The three watchers differ only in the field they watch: any edit removes a shown error, so
	 * an error stays until the user types rather than until the next submit.
	 */
	public class MessageTextWatcher implements TextWatcher	{
		public void afterTextChanged(Editable s){
			if(message.getError()!=null)
				message.setError(null);
		}
		public void beforeTextChanged(CharSequence s,int start,int count, int after){}
		public void onTextChanged(CharSequence s, int start,int before, int count) {}
	}
	
	public class SenderNameTextWatcher implements TextWatcher	{
		public void afterTextChanged(Editable s){
			if(senderName.getError()!=null)
				senderName.setError(null);
		}
		public void beforeTextChanged(CharSequence s,int start,int count, int after){}
		public void onTextChanged(CharSequence s, int start,int before, int count) {}
	}
	
	public class EmailTextWatcher implements TextWatcher	{
		public void afterTextChanged(Editable s){
			if(emailAddress.getError()!=null)
				emailAddress.setError(null);
		}
		public void beforeTextChanged(CharSequence s,int start,int count, int after){}
		public void onTextChanged(CharSequence s, int start,int before, int count) {}
	}
}
