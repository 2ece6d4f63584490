/*
 * Opens the transit website in one of two ways. By default onCreate builds the site address with
 * Constants.LanguageID into the shared static url, hands it to an external viewer through
 * ACTION_VIEW and starts MainMenu. When bBeShownWebSite has been cleared, it instead loads the
 * current url into its own WebView and sets the flag again. Back steps through the WebView history
 * before leaving, and the options menu opens the other screens without finishing this one.
 */
package www.bus.co.il;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import www.bus.co.il.common.Constants;

/**
 * When the flag is set, this screen opens the site in an external app and starts MainMenu.
 * Otherwise its WebView loads url.
 */
public class WebSite extends Activity {
	
    WebView mWebview = null;
    /**
     * Shared across instances; the default branch overwrites it, and the other branch loads
     * whatever it holds at that moment.
     */
    public static String url="";
    /**
     * When false, a single onCreate loads url in the WebView, launches nothing, and sets the flag
     * back to true.
     */
    public static boolean bBeShownWebSite=true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website);

        mWebview  = (WebView)findViewById(R.id.webview); 
        // The client is set before any load, so links open inside the view.
        mWebview.setWebViewClient(new WebSiteViewClient());
		mWebview.getSettings().setJavaScriptEnabled(true); 
        
        if(bBeShownWebSite){
        
	        url = "https://www.transit.example/otobusimmvc?LanguageID=" + Constants.LanguageID;
	        
	        Intent i = new Intent(Intent.ACTION_VIEW);
	        i.setData(Uri.parse(url));
	        // Both the external viewer and MainMenu are started, but this screen is not finished
	        // here, so it stays in the back stack with nothing loaded.
	        startActivity(i);
	        
	        Intent intentMainMenu = new Intent(this, www.bus.co.il.MainMenu.class);
			startActivity(intentMainMenu);
        }else {
        	bBeShownWebSite = true;
        	mWebview.loadUrl(url);
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    // Back first walks the page history; when there is none, the key falls through to the
	    // default handling, which closes the screen.
	    if (keyCode == KeyEvent.KEYCODE_BACK && mWebview.canGoBack()) 
	    {

	        mWebview.goBack();

	        return true;

	    }

	    return super.onKeyDown(keyCode, event);

	}
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) { 
    	
    	// Rebuilt on each opening with all six entries.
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
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// Each entry starts its screen without finishing this one; every item returns false.
    	switch (item.getItemId()) {  
    	
			case Constants.MENU_LINE_NUMBER: 
		    	{
					Intent intentLineNumber = new Intent(this, LineNumber.class);
					startActivity(intentLineNumber);
					break;
		    	}
			case Constants.MENU_ORIGIN_DESTINATION:
		    	{
					Intent intentOrigin = new Intent(this, OriginDestination.class);
					startActivity(intentOrigin);
					break;
		    	}
			case Constants.MENU_LINES_ADDRESS:
		    	{
					Intent intentAddress = new Intent(this, ByAddress.class);
					startActivity(intentAddress);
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
					break;
		    	}
			case Constants.MENU_USE_TERMS:
		    	{
					Intent intentUseTerms = new Intent(this, UseTerms.class);
					startActivity(intentUseTerms);
					break;
		    	}
			default: break;
    	}    
    	
    	return false;  	
    		
    }    
    
	/**
	 * Returns true after loading the link itself, so navigation stays in mWebview.
	 */
	private class WebSiteViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
        }
    }

}
