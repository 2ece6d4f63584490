/*
 * Base activity that wires up a subclass's advertisement web views once the subclass has set its
 * layout. initAdvertisementViews finds the header, footer and optional body views, then gives them
 * one shared client and this activity as touch listener. A link navigation in any of them becomes
 * a CLICK_ON_URL message, and handleMessage opens it with an ACTION_VIEW intent. A press on the
 * header queues a delayed CLICK_ON_WEBVIEW, which a link click removes.
 */
package www.bus.co.il;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 
 * Implement base functionality for all activity users view some web page loads in them.
 *
 * @see Activity
 * @see View.OnTouchListener
 */
public class ActivityEx extends Activity implements View.OnTouchListener, Handler.Callback {
	private WebView webViewHeader;
	private WebView webViewFooter;
	private WebView webViewBody;
	private WebViewClient webViewclient;
	/**
	 * Passing this makes handleMessage below the callback. Messages run on the thread that
	 * constructs the activity.
	 */
	private final Handler handler = new Handler(this);

	private static final int CLICK_ON_WEBVIEW = 1;
	private static final int CLICK_ON_URL     = 2;
	
	/**
	 * @see android.app.Activity#onCreate()
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void initAdvertisementViews()
	{
		webViewHeader = (WebView) findViewById(R.id.advertisement_header_image);
		webViewHeader.setOnTouchListener(this);

		webViewFooter = (WebView) findViewById(R.id.advertisement_footer_image);
		webViewFooter.setOnTouchListener(this);
		
		// The body view is optional. If the layout lacks it, findViewById returns null, the
		// resulting NullPointerException is swallowed, and webViewBody stays null.
		try
		{
			webViewBody = (WebView) findViewById(R.id.advertisement_body_image);
			webViewBody.setOnTouchListener(this);
		}
		catch(Exception e)
		{
			
		}
		
		webViewclient = new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				final Message m = new Message();
				m.what = CLICK_ON_URL;
				m.obj = url;
				handler.sendMessage(m);
				// Returning false lets the web view load the URL as well, while the message opens
				// it in an external viewer.
				return false;
			}
		};
		
		webViewHeader.setWebViewClient(webViewclient);
		webViewHeader.setVerticalScrollBarEnabled(false);
		
		webViewFooter.setWebViewClient(webViewclient);
		webViewFooter.setVerticalScrollBarEnabled(false);

		try
		{
			webViewBody.setWebViewClient(webViewclient);
			webViewBody.setVerticalScrollBarEnabled(false);
		}
		catch(Exception e)
		{
			
		}
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.advertisement_header_image) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Only an ACTION_DOWN on the header queues this, 500 ms later. Footer and body
				// touches queue nothing.
				handler.sendEmptyMessageDelayed(CLICK_ON_WEBVIEW, 500);
			}
		}
		// Returning false leaves the touch for the web view's own scrolling and link handling.
		return false;
	}

	public boolean handleMessage(Message msg) {
		boolean consumed = false;
		if (msg.what == CLICK_ON_URL) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(msg.obj.toString()));
			startActivity(intent);
			// Drops a pending header-press message, so a press that led to a link opens only the
			// link.
			handler.removeMessages(CLICK_ON_WEBVIEW);
			consumed = true;

		} else if (msg.what == CLICK_ON_WEBVIEW) {
			consumed = true;
		}
		return consumed;
	}

}
