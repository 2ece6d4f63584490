/*
 * Shows the bus lines that MainMenu already holds as a list with alternating row colours and
 * operator icons that load in the background, and opens a chosen line in driving mode. Tapping a
 * row starts a worker thread that makes two web requests, parsed with SAX. The first finds the
 * line ID for the row's company and line code, and the second loads that line's places into
 * _placeData. On success it fills static fields of FoundDrivingPlacesByID and starts that screen.
 * Pressing back on the loading dialog sets bIsSearchStop so that a finished lookup opens nothing,
 * and a failed lookup posts to a Handler that shows a connection error dialog. onCreate reads
 * MainMenu._instance, so that screen must exist first.
 */
package www.bus.co.il;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import www.bus.co.il.common.Utils;
import www.bus.co.il.datastructure.Line;
import www.bus.co.il.datastructure.LinePlaceByID;
import www.bus.co.il.parser.LineIDParser;
import www.bus.co.il.parser.LinePlaceParserByID;

public class DrivingModeFoundLines extends ActivityEx {

	/**
	 * Set to the most recently created screen in onCreate.
	 */
	public static DrivingModeFoundLines _instance;
	private LinesAdapter m_lines_adapter;
	private LinearLayout _mainLogoLinear = null;
	private LinearLayout _busRowLinear = null;
	private ListView _resultListView = null;
	private TextView _resultTextView = null;
	private TextView _titleTextView = null;
	private TextView _busCompanyTextView = null;
	private TextView _busRoadTextView = null;
	private ImageView _iconImageView = null;
	private WebView _headerWebView = null;
	private WebView _footerWebView = null;
	private String _headerUrl = "";
	private String _footerUrl = "";
	private String _strScreenTitle = "";
	/**
	 * onCreate replaces this with MainMenu's own list, and the adapter wraps that same list, so an
	 * icon stored on a Line appears on the next redraw.
	 */
	ArrayList<Line> values = new ArrayList<Line>();
	private int iDecide = 0;
	private int iTotalCount = 0;
	/**
	 * These four hold the current row's text only during one getView call, and each row overwrites
	 * them.
	 */
	private String strOperatingCompanyName = "";
	private String strStartPlaceName = "";
	private String strEndPlaceName = "";
	private String strLineName = "";
	private ProgressDialog LoadingDialog = null;
	/**
	 * The loading dialog's key listener sets this on the UI thread. The worker thread reads it,
	 * and every path through onDataListItemClick clears it again.
	 */
	private boolean bIsSearchStop = false;
	/**
	 * Holds the places of the last chosen line and is written only after a successful parse in
	 * getRoute.
	 */
	public ArrayList<LinePlaceByID> _placeData = null;
	/**
	 * One builder serves every connection error message.
	 */
	private AlertDialog.Builder validationAlertDialog = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.found_lines);

		_instance = this;

		/* Loading */
		if (LoadingDialog == null)
			LoadingDialog = new ProgressDialog(this);

		LoadingDialog.setMessage(getResources().getText(R.string.txt_fetching_keywords));
		// Back cancels the dialog and marks the search as stopped, but the network thread keeps
		// running to its end. Returning false leaves the key unconsumed.
		LoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					LoadingDialog.cancel();
					bIsSearchStop = true;
				}

				return false;
			}
		});

		/* message */
		if (validationAlertDialog == null)
			validationAlertDialog = new AlertDialog.Builder(this);

		validationAlertDialog.setIcon(R.drawable.ic_dialog_alarm);
		validationAlertDialog.setTitle(R.string.txt_warning);
		// The OK button adds no action, so it only closes the dialog.
		validationAlertDialog.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		_strScreenTitle = getString(R.string.title_drivingmode);

		// Shared by reference with MainMenu. If it is null, no view, listener or adapter is set up
		// and initAdvertisementViews is not called.
		values = MainMenu._instance._linesData;

		if (values != null) {
			// For an empty list iTotalCount stays 0, so the no-data text is shown in place of the
			// list.
			if (values.size() != 0)
				iTotalCount = values.size();

			_mainLogoLinear = (LinearLayout) findViewById(R.id.Main_Logo_LinearLayout);
			// CLEAR_TOP brings back the existing MainMenu and drops the screens above it, and
			// finish also closes this one.
			_mainLogoLinear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent chooseIntent = new Intent(DrivingModeFoundLines.this, MainMenu.class);
					chooseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(chooseIntent);
					DrivingModeFoundLines.this.finish();
				}
			});

			_resultListView = (ListView) findViewById(R.id.found_line_list_view);
			_resultListView.setOnItemClickListener(new DataItemClickListener());

			_resultTextView = (TextView) findViewById(R.id.found_line_no_data_text_view);

			m_lines_adapter = new LinesAdapter(this, R.layout.found_lines_row, values);
			_resultListView.setAdapter(m_lines_adapter);
			m_lines_adapter.notifyDataSetChanged();

			// For example, with three lines the list fills its parent and is shown, and the
			// no-data text is hidden.
			if (iTotalCount > 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				_resultListView.setLayoutParams(params);

				_resultListView.setVisibility(View.VISIBLE);
				_resultTextView.setVisibility(View.GONE);
			} else {
				_resultListView.setVisibility(View.GONE);
				_resultTextView.setVisibility(View.VISIBLE);
			}

			_titleTextView = (TextView) findViewById(R.id.Menu_Found_Lines);
			_titleTextView.setText(_strScreenTitle);

			_headerWebView = (WebView) findViewById(R.id.advertisement_header_image);
			_headerWebView.getSettings().setJavaScriptEnabled(true);
			// The header and the footer both ask for the ("FoundLines", "1") address, so both show
			// the same advertisement. A null address leaves that view empty and only logs.
			_headerUrl = MainMenu._instance.getAdvertiseAddress("FoundLines", "1");
			if (_headerUrl != null) {
				_headerWebView.loadUrl(_headerUrl);
				_headerWebView.setWebViewClient(new DataWebViewClient());
			} else 
				Log.d("[ERROR]", "Not Exist URL!");

			_footerWebView = (WebView) findViewById(R.id.advertisement_footer_image);
			_footerWebView.getSettings().setJavaScriptEnabled(true);
			_footerUrl = MainMenu._instance.getAdvertiseAddress("FoundLines", "1");
			if (_footerUrl != null) {
				_footerWebView.loadUrl(_footerUrl);
				_footerWebView.setWebViewClient(new DataWebViewClient());
			} else 
				Log.d("[ERROR]", "Not Exist URL!");

			super.initAdvertisementViews();
		}
	}

	public class DataItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			onDataListItemClick(position);
		}
	}

	/**
	 * getView posts each drawn row's Line here with what 0. If the Line has no icon, a new thread
	 * downloads the operator's icon, stores it on the Line and refreshes the list on the UI
	 * thread. A failed download leaves the icon null, so the next redraw of that row tries again.
	 * A row redrawn before its icon arrives also starts another download.
	 */
	Handler getViewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what == 0) {

				final Line fsItem = (Line)msg.obj;

				Drawable mIcon = fsItem.getIcon();
				if( mIcon == null) {
					new Thread(new Runnable() {
						public void run() {

							String mOperatingCompanyID = fsItem.getOperatingCompanyID();
							// The icon address is the operating company ID followed by ".gif".
							String mIconName = "https://www.transit-service.example/otobusimmvc/Content/CompanyIcons/" + mOperatingCompanyID + ".gif";

							Drawable drawable = LoadImageFromWebOperations(mIconName);
							if( drawable!= null) {
								fsItem.setIcon(drawable);
								runOnUiThread(new Runnable() {
									public void run() {
										if (m_lines_adapter != null) {
											// The refresh makes getView run again, and it now
											// finds the icon set on the Line.
											m_lines_adapter.notifyDataSetChanged();
										}
									}
								});
							}
							else {
								fsItem.setIcon(null);
							}                        	
						}
					}).start();
				}
			}
		}
	};

	/**
	 * Adapts the shared list of lines and reuses convertView when the list recycles a row.
	 */
	private class LinesAdapter extends ArrayAdapter<Line> {

		private ArrayList<Line> items;
		public LinesAdapter(Context context, int textViewResourceId, ArrayList<Line> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.found_lines_row, null);
			}

			Line lineFileItem = items.get(position);
			if (lineFileItem != null) {

				// Odd rows get the FIRST colour and even rows the SECOND one, so row 0 is SECOND
				// and row 1 is FIRST.
				iDecide = position % 2;

				strOperatingCompanyName = lineFileItem.getOperatingCompanyName();        		
				strStartPlaceName = lineFileItem.getStartPlaceName();
				strEndPlaceName = lineFileItem.getEndPlaceName();
				strLineName = lineFileItem.getName();

				_iconImageView = (ImageView)v.findViewById(R.id.found_lines_image);
				_busCompanyTextView = (TextView) v.findViewById(R.id.found_lines_title);
				_busRoadTextView = (TextView) v.findViewById(R.id.found_lines_bus_way);
				_busRowLinear = (LinearLayout) v.findViewById(R.id.found_lines_row);

				if (iDecide != 0) {
					_busCompanyTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
					_busRoadTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
					_busRowLinear.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
				} 
				else {
					_busCompanyTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
					_busRoadTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
					_busRowLinear.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
				}

				// The format string receives the line name first and then the operating company
				// name.
				_busCompanyTextView.setText(getString(R.string.str_foudlines_drivingmode, strLineName, strOperatingCompanyName));
				_busRoadTextView.setText(strStartPlaceName + " <-> " + strEndPlaceName);

				// The message runs later on the UI thread. The code below therefore shows the
				// placeholder drawable until a download stores the icon.
				Message msg = getViewHandler.obtainMessage(0);
				msg.obj = lineFileItem;
				msg.sendToTarget();

				Drawable mIcon = lineFileItem.getIcon();
				if( mIcon == null){
					_iconImageView.setImageResource(R.drawable.web);
				}
				else {
					_iconImageView.setImageDrawable(mIcon);
				}
			}

			return v;
	    }
    }

	/**
	 * Reads the URL's content as a stream and decodes it into a Drawable. Any exception is printed
	 * and gives null, and a stream that cannot be decoded can also give null from
	 * createFromStream.
	 */
	private Drawable LoadImageFromWebOperations(String url) {

		Drawable d = null;

		try{
			try (InputStream is = (InputStream) new URL(url).getContent()) {
				d = Drawable.createFromStream(is, "src name");
			}
		}catch (Exception e) {
			System.out.println("Exc="+e);
			return null;
		}
		return d;
	}

	// Advertisement Load
	private class DataWebViewClient extends WebViewClient {
		/**
		 * Returning true after loading the URL in the same view keeps link clicks inside the
		 * advertisement WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Runs the two-step lookup for the tapped row off the UI thread and opens
	 * FoundDrivingPlacesByID only if both steps succeed and the user did not press back.
	 */
	public void onDataListItemClick(int position) {

		final Line tmpItem = m_lines_adapter.getItem(position);
		m_lines_adapter.notifyDataSetChanged();

		final String paramCompanyID =  tmpItem.getCompanyID();
		final String paramCompanyLineCode = tmpItem.getCode();
		// The line code is URL-encoded but the company ID is inserted as it is.
		final String strAddressForLineID =
			"https://www.transit-service.example/OtobusimCoreApi/Engine.aspx?LoginName=YOUR_LOGIN_NAME&Password=YOUR_PASSWORD&DeviceTID=" + Constants.DeviceTID +
				"&SoapAction=GetLineAlternatesDirections&CompanyID=" + paramCompanyID + "&CompanyLineCode=" + Utils.urlEncode(paramCompanyLineCode) + "&LanguageID=" + Constants.LanguageID;

		// The dialog is shown before the thread starts, so back can stop the search at any point.
		LoadingDialog.show();

		new Thread(new Runnable() {
			public void run() {

				try {
					// Start sleep
					Thread.sleep(10);

					// Get Selected LineID
					String lineID = getLineID(strAddressForLineID);
					// The ID is stored before it is checked, so an empty result still replaces the
					// ID of an earlier search.
					FoundDrivingPlacesByID.strLineID = lineID;

					// getLineID gives an empty string when its fetch or parse fails, so length()
					// is evaluated before the null test.
					if (lineID.length() == 0 || lineID == null) {
						// An empty ID shows the connection error dialog, and the return skips
						// opening the next screen, so the flag is reset here.
						LoadingDialog.dismiss();
						bIsSearchStop = false;
						// The Handler was created on the main thread, so the alert is shown there
						// even though this code runs on the worker thread.
						ConnectionErrorMessageHandler.sendMessage(ConnectionErrorMessageHandler.obtainMessage());
						return;
					}
					else {
						// Build Address for getting line places data using LineID
						final String strAddressForPlaces =
							"https://www.transit-service.example/OtobusimCoreApi/Engine.aspx?LoginName=YOUR_LOGIN_NAME&Password=YOUR_PASSWORD&DeviceTID=" + Constants.DeviceTID
								+ "&SoapAction=GetLinePlacesByID&LineID=" + lineID + "&LanguageID=" + Constants.LanguageID;

						// Get Line Places on Selected Line using LineID
						getRoute(strAddressForPlaces);
					}
				}
				catch(Exception e) {
					// This also catches a reply that parses but has no line ID entry, as well as
					// failures from getRoute.
					e.printStackTrace();
					// A lookup that fails, as one with no line ID entry does, is shown as an empty
					// ID is, and nothing opens on data left from an earlier search.
					LoadingDialog.dismiss();
					bIsSearchStop = false;
					ConnectionErrorMessageHandler.sendMessage(ConnectionErrorMessageHandler.obtainMessage());
					return;
				}

				// After back, the result is dropped and the flag is cleared for the next tap, but
				// strLineID and _placeData keep the new values.
				if (bIsSearchStop) {
					bIsSearchStop = false;
				}
				else {
					// Starting an activity must run on the UI thread, so the dialog is dismissed
					// and the next screen is opened from there.
					runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.dismiss();

							Intent chooseIntent = new Intent(DrivingModeFoundLines.this, FoundDrivingPlacesByID.class);

							String parmCompanyName = tmpItem.getOperatingCompanyName();
							String parmLineName = tmpItem.getName();

							chooseIntent.putExtra("LineNumber", parmLineName);
							chooseIntent.putExtra("CompanyName", parmCompanyName);
							chooseIntent.putExtra("DrivingMode", true);

							// The start and end place IDs go to the next screen through static
							// fields rather than the intent.
							FoundDrivingPlacesByID.mStartPlaceID = tmpItem.getStartPlaceID();
							FoundDrivingPlacesByID.mEndPlaceID = tmpItem.getEndPlaceID();                        			

							startActivity(chooseIntent);

							bIsSearchStop = false;
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Builds the same GetLinePlacesByID request that onDataListItemClick builds inline, with
	 * lineID inserted unencoded.
	 */
	public String getAvailableAddressForRoute(String lineID) {

		String address =
			"https://www.transit-service.example/OtobusimCoreApi/Engine.aspx?LoginName=YOUR_LOGIN_NAME&Password=YOUR_PASSWORD&DeviceTID=" + Constants.DeviceTID
				+ "&SoapAction=GetLinePlacesByID&LineID=" + lineID + "&LanguageID=" + Constants.LanguageID;

		return address;
	}

	/**
	 * Field initialisers run on the main thread while the activity is built, so this Handler
	 * handles messages on the main thread.
	 */
	Handler ConnectionErrorMessageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			validationAlertDialog.setMessage(getString(R.string.txt_internet_connection_error));
			validationAlertDialog.show();
		}
	};

	/**
	 * Streams the reply into a LineIDParser and returns the first entry's ID with newlines removed
	 * and the ends trimmed. For example, " 1234\n" becomes "1234". A failed fetch or parse returns
	 * "", and a reply with no entries throws IndexOutOfBoundsException to the caller.
	 */
	private String getLineID(String address) throws MalformedURLException, IOException {

		LineIDParser oldParser;

		try {

			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			oldParser = new LineIDParser();
			URL url = new URL(address);
			Log.v("TRANSIT.APP", "URL is " + url
				.toString());
			reader.setContentHandler(oldParser);

			try (InputStream in = url.openStream()) {
				reader.parse(new InputSource(in));
			}

		} 
		catch (Exception e) {

			e.printStackTrace();
			Log.e("TRANSIT.APP", "Exception caught while parsing xml: " + e.getClass());

			return "";

		}

		return oldParser.getLineIDs().get(0).getLineID().replace("\n", "").replace("\n", "").trim();

	}

	/**
	 * Parses the places reply and stores it in _placeData. Any failure is rethrown as an
	 * IOException, so the caller's catch shows the error dialog.
	 */
	private void getRoute(String address) throws MalformedURLException, IOException {

		try {

			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			URL url = new URL(address);
			Log.v("TRANSIT.APP", "URL is " + url.toString());
			LinePlaceParserByID placeParser = new LinePlaceParserByID();
			reader.setContentHandler(placeParser);
			try (InputStream in = url.openStream()) {
				reader.parse(new InputSource(in));
			}

		} 
		catch (Exception e) {

			e.printStackTrace();
			Log.e("TRANSIT.APP", "Exception caught while parsing xml: " + e.getClass());
			// The caller shows the failure, and no stale or missing places are stored.
			throw new IOException(e);

		}

		// Read through a static accessor, only after a good parse.
		_placeData = LinePlaceParserByID.getLinePlaces();

	}

	// Menu Processing
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The menu is rebuilt each time it is shown, so clearing it first stops items from piling
		// up.
		menu.clear();

		// The six items appear in order 0 to 5, each with a number shortcut and a letter shortcut.
		menu.add(0, Constants.MENU_LINE_NUMBER, 0, R.string.main_menu_line_number). 
			setShortcut('1', 'l').setIcon(R.drawable.menubylinename); 

		menu.add(0, Constants.MENU_ORIGIN_DESTINATION, 1, R.string.main_menu_origin_destination). 
			setShortcut('2', 'o').setIcon(R.drawable.menubyroute); 

		menu.add(0, Constants.MENU_LINES_ADDRESS, 2, R.string.main_menu_line_address). 
			setShortcut('3', 'a').setIcon(R.drawable.menubyplace); 

		menu.add(0, Constants.MENU_PHONE_SERVICE, 3, R.string.main_menu_phone_service). 
			setShortcut('4', 'p').setIcon(R.drawable.menucompanies); 

		menu.add(0, Constants.MENU_SETTINGS, 4, R.string.main_menu_line_settings). 
			setShortcut('5', 's').setIcon(R.drawable.settings); 

		menu.add(0, Constants.MENU_USE_TERMS, 5, R.string.main_menu_use_terms). 
			setShortcut('6', 't').setIcon(R.drawable.menuterms); 

		return super.onPrepareOptionsMenu(menu); 
	} 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 

		// Each item opens its screen on top of this one, and this screen stays on the back stack.
		switch (item.getItemId()) 
		{ 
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
		} 

		// It returns false even for handled items, and unknown item IDs are ignored.
		return false; 
	}
}
