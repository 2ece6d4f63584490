/*
 * Turns the direction list that the opening screen leaves in the static values field into a
 * tappable list, and turns a tap into a schedule download that runs off the main thread. onCreate
 * reads the company and line from the intent extras, binds values through DirectionsAdapter and
 * loads both advertisement web views from MainMenu._instance. A tap goes through
 * DataItemClickListener to onDataListItemClick, which builds the request with
 * getAvailableAddressForSchedule and hands it to getSchedule on a new thread. The result either
 * posts a connection alert through ConnectionErrorMessageHandler or starts FoundLinesPasses on the
 * UI thread. bIsSearchStop is shared by the loading dialog's Back key and that worker thread.
 */
package www.bus.co.il;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import www.bus.co.il.common.Constants;
import www.bus.co.il.common.Utils;
import www.bus.co.il.datastructure.LineDirection;
import www.bus.co.il.datastructure.LineSchedule;
import www.bus.co.il.parser.LineScheduleParser;

/**
 * Lists the directions of one line. A tapped direction fetches today's schedule into
 * FoundLinesPasses.tempArrayList and opens FoundLinesPasses. This screen stays open, because
 * FoundLinesPasses builds its day-change requests through _instance.
 */
public class FoundLinesDirection extends ActivityEx {
	/**
	 * Assigned in onCreate, so it refers to the most recently created instance of this screen.
	 */
	public static FoundLinesDirection _instance;
	/**
	 * Set by the opening screen before startActivity. It may be null.
	 */
	public static ArrayList<LineDirection> values;

	private LinearLayout _mainLogoLinear = null;
	private ListView _resultListView = null;
	private TextView _resultTextView = null;
	private TextView _titleTextView = null;
	private WebView _headerWebView = null;
	private WebView _footerWebView = null;

	/**
	 * Stays empty until onCreate, and then holds whatever getAdvertiseAddress returned, which may
	 * be null.
	 */
	private String _headerUrl = "";
	private String _footerUrl = "";

	/**
	 * getStringExtra returns null for a missing extra, so after onCreate these may be null instead
	 * of the empty defaults.
	 */
	private String _strCompanyID = "";
	private String _strCompanyLineCode = "";
	private String _strLineNumber = "";
	private String _strCompanyName = "";
	private DirectionsAdapter m_directions_adapter;

	/**
	 * One builder is shared by every alert on this screen, so each use sets its own message before
	 * show.
	 */
	private AlertDialog.Builder validationAlertDialog = null;
	private ProgressDialog LoadingDialog = null;
	/**
	 * Set to true by Back on the loading dialog; the worker in onDataListItemClick reads it and
	 * resets it to false on each of its exit paths.
	 */
	private boolean bIsSearchStop = false;

	/**
	 * Created on the main thread, so the worker thread uses it to show the alert on the UI thread.
	 */
	Handler ConnectionErrorMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler was created on the main thread, so this show runs there even though the
			// worker sent the message.
			validationAlertDialog.setMessage(getString(R.string.txt_internet_connection_error));
			validationAlertDialog.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.found_lines_direction);
		_instance = this;

		if(LoadingDialog == null) {
			LoadingDialog = new ProgressDialog(this);
		}
		LoadingDialog.setMessage(getResources().getText(R.string.txt_fetching_keywords));
		// Back cancels the dialog but cannot stop the download, so the flag tells the worker to
		// drop the result when it arrives.
		LoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					LoadingDialog.cancel();
					bIsSearchStop = true;
				}
				// Returning false leaves the key to the dialog's own handling as well.
				return false;
			}
		});

		if(validationAlertDialog == null) {
			validationAlertDialog = new AlertDialog.Builder(this);
		}
		validationAlertDialog.setIcon(R.drawable.ic_dialog_alarm);
		validationAlertDialog.setTitle(R.string.txt_warning);
		// The listener is empty because the button only needs to close the alert, and AlertDialog
		// closes itself on a button click.
		validationAlertDialog.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		Intent receiveIntent = getIntent();
		_strCompanyID = receiveIntent.getStringExtra("CompanyID");
		_strCompanyLineCode = receiveIntent.getStringExtra("CompanyLineCode");
		_strLineNumber = receiveIntent.getStringExtra("LineNumber");
		_strCompanyName = receiveIntent.getStringExtra("CompanyName");

		_mainLogoLinear = (LinearLayout)findViewById(R.id.Main_Logo_LinearLayout);
		_mainLogoLinear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent chooseIntent = new Intent(FoundLinesDirection.this, MainMenu.class);
				// If a MainMenu already exists in the task, CLEAR_TOP removes the screens above
				// it; finish then removes this screen too.
				chooseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(chooseIntent);
				finish();
			}
		});

		_titleTextView = (TextView)findViewById(R.id.Menu_Found_Lines_Direction);
		_titleTextView.setText(getString(R.string.found_line_direction_option_title, _strLineNumber, _strCompanyName));

		_resultListView = (ListView)findViewById(R.id.found_line_direction_list_view);
		_resultListView.setOnItemClickListener(new DataItemClickListener());
		_resultTextView = (TextView)findViewById(R.id.found_line_direction_no_data_text_view);

		// A null or empty list shows the no-data text and leaves m_directions_adapter null; the
		// list's own click listener is the only caller of onDataListItemClick here, and the list
		// is hidden in that case.
		if(values != null && values.size() > 0) {
			m_directions_adapter = new DirectionsAdapter(FoundLinesDirection.this, R.layout.found_lines_direction_row, values);
			_resultListView.setAdapter(m_directions_adapter);
			_resultListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			_resultListView.setVisibility(View.VISIBLE);
			_resultTextView.setVisibility(View.GONE);
		}else {
			_resultListView.setVisibility(View.GONE);
			_resultTextView.setVisibility(View.VISIBLE);
		}

		_headerWebView = (WebView)findViewById(R.id.advertisement_header_image);
		_headerWebView.getSettings().setJavaScriptEnabled(true);
		// Needs MainMenu._instance to have been created already. A null URL only logs, and the web
		// view stays blank.
		_headerUrl = MainMenu._instance.getAdvertiseAddress("FoundLines", "1");
		if(_headerUrl != null) {
			_headerWebView.loadUrl(_headerUrl);
			// Installed so that links inside the ad load in this view, as DataWebViewClient does.
			_headerWebView.setWebViewClient(new DataWebViewClient());
		}else {
			Log.d("[ERROR]","Not Exist URL!");
		}

		_footerWebView = (WebView)findViewById(R.id.advertisement_footer_image);
		_footerWebView.getSettings().setJavaScriptEnabled(true);
		// The footer requests the same page and slot arguments as the header.
		_footerUrl = MainMenu._instance.getAdvertiseAddress("FoundLines", "1");
		if(_footerUrl != null) {
			_footerWebView.loadUrl(_footerUrl);
			_footerWebView.setWebViewClient(new DataWebViewClient());
		}else {
			Log.d("[ERROR]","Not Exist URL!");
		}

		super.initAdvertisementViews();
	}

	public void onDataListItemClick(int position) {
		// Read on the UI thread, so the worker and the later intent both use this item even if the
		// list changes meanwhile.
		final LineDirection tmpItem = m_directions_adapter.getItem(position);
		// The parser keeps any whitespace that follows <row>, so the IDs are trimmed.
		final String paramStartPlaceID = tmpItem.getStartPlaceID().trim();
		final String paramEndPlaceID = tmpItem.getEndPlaceID().trim();
		// Uses the device's current date in the yyyy-MM-dd form that the TravelDate parameter
		// carries.
		String travelDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The departures are those at the direction's first stop.
		final String strAvailableAddress = getAvailableAddressForSchedule(_strCompanyID, _strCompanyLineCode, travelDate, paramStartPlaceID, paramEndPlaceID, paramStartPlaceID);

		// Shown before the thread starts, so Back can cancel it while the download runs.
		LoadingDialog.show();

		// The download runs on its own thread because Android rejects network calls on the main
		// thread.
		new Thread(new Runnable() {
			public void run() {
				// A failure resets bIsSearchStop even when Back was pressed, so a cancelled search
				// cannot make the next tap drop its result, and the connection alert still
				// appears.
				if(getSchedule(strAvailableAddress) == false) {
					LoadingDialog.dismiss();
					bIsSearchStop = false;
					ConnectionErrorMessageHandler.sendMessage(ConnectionErrorMessageHandler.obtainMessage());
					return;
				}

				// A search cancelled with the back key drops its result.
				if(bIsSearchStop == true) {
					// Cleared here so the next tap opens the timetable.
					bIsSearchStop = false;
				}else {
					runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.dismiss();

							// DepPlaceID repeats StartPlaceID, which gives FoundLinesPasses every
							// argument it needs to rebuild this request for another day.
							Intent chooseIntent = new Intent(FoundLinesDirection.this, FoundLinesPasses.class);
							chooseIntent.putExtra("LineNumber", _strLineNumber);
							chooseIntent.putExtra("CompanyName", _strCompanyName);
							chooseIntent.putExtra("StartPlaceName", tmpItem.getStartPlaceFullName());
							chooseIntent.putExtra("EndPlaceName", tmpItem.getEndPlaceFullName());
							chooseIntent.putExtra("CompanyID", _strCompanyID);
							chooseIntent.putExtra("CompanyLineCode", _strCompanyLineCode);
							chooseIntent.putExtra("StartPlaceID", paramStartPlaceID);
							chooseIntent.putExtra("EndPlaceID", paramEndPlaceID);
							chooseIntent.putExtra("DepPlaceID", paramStartPlaceID);
							startActivity(chooseIntent);

							// Reset after starting the timetable, so a Back press that arrived too
							// late does not carry over to the next search.
							bIsSearchStop = false;
						}
					});
				}
			}
		}).start();
	}

	public class DataItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			onDataListItemClick(position);
		}
	}

	/**
	 * items is the same list object that is passed to the ArrayAdapter superclass, so getView and
	 * getItem read identical entries.
	 */
	private class DirectionsAdapter extends ArrayAdapter<LineDirection> {
		private ArrayList<LineDirection> items;
		public DirectionsAdapter(Context context, int textViewResourceId, ArrayList<LineDirection> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one, and inflates a new row only when
			// none is available.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.found_lines_direction_row, null);
			}
			LineDirection directionItem = items.get(position);
			if (directionItem != null) {
				LinearLayout rowLinear = (LinearLayout)v.findViewById(R.id.found_lines_direction_row);
				TextView fromTextView = (TextView)v.findViewById(R.id.found_lines_direction_from);
				TextView toTextView = (TextView)v.findViewById(R.id.found_lines_direction_to);

				// Rows are recycled, so both branches set all three backgrounds.
				if(position%2 != 0) {
					// Odd positions (1, 3, ...) get the first colour, so row 0 gets the second
					// colour and the two colours alternate from there.
					rowLinear.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
					fromTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
					toTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
				}else {
					rowLinear.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
					fromTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
					toTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
				}

				fromTextView.setText(directionItem.getStartPlaceFullName());
				toTextView.setText(directionItem.getEndPlaceFullName());
			}
			return v;
		}
	}

	/**
	 * Builds the GetLineSchedule request. Only the line code is URL-encoded; travelDate is
	 * yyyy-MM-dd. FoundLinesPasses calls this through _instance when another day is picked.
	 */
	public String getAvailableAddressForSchedule(String companyID, String companyLineCode, String travelDate,
			String startPlaceID, String endPlaceID, String depPlaceID) {
		// No separator is added before LoginName, so CENTRAL_REMOTE_SERVER_ADDRESS must itself end
		// where the query string begins. The place IDs and the date are inserted exactly as given.
		return Constants.CENTRAL_REMOTE_SERVER_ADDRESS
			+ "LoginName=" + Constants.LOGIN_NAME
			+ "&Password=" + Constants.LOGIN_PASSWORD
			+ "&DeviceTID=" + Constants.DeviceTID
			+ "&SoapAction=GetLineSchedule"
			+ "&CompanyID=" + companyID
			+ "&CompanyLineCode=" + Utils.urlEncode(companyLineCode)
			+ "&TravelDate=" + travelDate
			+ "&StartPlaceID=" + startPlaceID
			+ "&EndPlaceID=" + endPlaceID
			+ "&DepPlaceID=" + depPlaceID
			+ "&LanguageID=" + Constants.LanguageID;
	}

	/**
	 * Fetches and parses the schedule into FoundLinesPasses.tempArrayList. Returns false, leaving
	 * tempArrayList as it was, when fetching or parsing throws.
	 */
	private boolean getSchedule(String address) {
		try {
			// A new factory, parser and reader are made on every call, so concurrent calls do not
			// share parser state.
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// Do not resolve external entities; ignore parsers that lack these features.
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			// A malformed address throws here and ends up in the catch below as a false return.
			URL url = new URL(address);
			// The query string carries the login credentials, so only host and path are logged.
			Log.v("TRANSIT.APP", "URL is " + url.getHost() + url.getPath());
			// The handler collects its rows into static storage, which getLineSchedules reads back
			// once parsing has finished.
			reader.setContentHandler(new LineScheduleParser());
			reader.parse(new InputSource(url.openStream()));
			// Copying into a new ArrayList gives FoundLinesPasses a list that later parses will
			// not change. It is assigned only when the parse finished without throwing.
			FoundLinesPasses.tempArrayList = new ArrayList<LineSchedule>(LineScheduleParser.getLineSchedules());
		}
		catch (Exception e) {
			// Every exception, from the network or from the SAX parser, is reduced to a false
			// return, which the caller shows as a connection error.
			e.printStackTrace();
			Log.e("TRANSIT.APP", "Exception caught while parsing xml: " + e.getClass());
			return false;
		}
		return true;
	}

	/*
	 * Menu section.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared first, because this runs each time the menu opens.
		menu.clear();

		// The order values 0 to 5 fix the menu order, and each item gets a numeric and a letter
		// shortcut.
		menu.add(0, Constants.MENU_LINE_NUMBER, 0, R.string.main_menu_line_number).setShortcut('1','l').setIcon(R.drawable.menubylinename);
		menu.add(0, Constants.MENU_ORIGIN_DESTINATION, 1, R.string.main_menu_origin_destination).setShortcut('2','o').setIcon(R.drawable.menubyroute);
		menu.add(0, Constants.MENU_LINES_ADDRESS, 2, R.string.main_menu_line_address).setShortcut('3','a').setIcon(R.drawable.menubyplace);
		menu.add(0, Constants.MENU_PHONE_SERVICE, 3, R.string.main_menu_phone_service).setShortcut('4','p').setIcon(R.drawable.menucompanies);
		menu.add(0, Constants.MENU_SETTINGS, 4, R.string.main_menu_line_settings).setShortcut('5','s').setIcon(R.drawable.settings);
		menu.add(0, Constants.MENU_USE_TERMS, 5, R.string.main_menu_use_terms).setShortcut('6','t').setIcon(R.drawable.menuterms);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each known ID opens its screen on top of this one; an unknown ID does nothing.
		switch (item.getItemId()) {
		case Constants.MENU_LINE_NUMBER:
			startActivity(new Intent(FoundLinesDirection.this, LineNumber.class));
			break;
		case Constants.MENU_ORIGIN_DESTINATION:
			startActivity(new Intent(FoundLinesDirection.this, OriginDestination.class));
			break;
		case Constants.MENU_LINES_ADDRESS:
			startActivity(new Intent(FoundLinesDirection.this, ByAddress.class));
			break;
		case Constants.MENU_PHONE_SERVICE:
			startActivity(new Intent(FoundLinesDirection.this, PhoneServicesActivity.class));
			break;
		case Constants.MENU_SETTINGS:
			startActivity(new Intent(FoundLinesDirection.this, Settings.class));
			break;
		case Constants.MENU_USE_TERMS:
			startActivity(new Intent(FoundLinesDirection.this, UseTerms.class));
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * Loads every followed link in the same WebView, and returning true keeps the platform from
	 * handing the link to another app.
	 */
	private class DataWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
