/*
 * Runs the route search screen. The user picks an origin and a destination through SelectOrigin,
 * one of the next seven days, and a time mode, then searches. The Find button checks both fields
 * and builds a request string from the form. A background thread posts that request, parses the
 * XML reply with RouteParser into mRouteData, and then opens PossibleRoutes on the UI thread with
 * a title and the two place IDs. Pressing Back on the loading dialog sets bIsSearchStop so that
 * finished results are dropped, and failures reach ConnectionErrorMessageHandler. onCreate reads
 * MainMenu._instance for the three web view addresses, so that instance must already exist.
 */
package www.bus.co.il;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import www.bus.co.il.common.Constants;
import www.bus.co.il.datastructure.Route;
import www.bus.co.il.parser.RouteParser;

public class OriginDestination extends ActivityEx {

	/**
	 * Assigned in onCreate, so it points at the most recently created instance of this screen.
	 */
	public static OriginDestination _instance = null;
	/**
	 * This class only reads these two values: onActivityResult copies them into the origin and
	 * destination fields, and the request builder compares them with the current-location text.
	 */
	public static String strOrigin = "";
	public static String strDestination = "";
	/**
	 * The IDs go into the request and into the PossibleRoutes extras. The full names are used only
	 * in the results title.
	 */
	public static String StartPlaceID = "";
	public static String StartPlaceFullName = "";
	public static String EndPlaceID = "";
	public static String EndPlaceFullName = "";

	private LinearLayout _mainLogoLinear = null;
	private TextView _originEditText = null;
	private TextView _destinationEditText = null;
	private Spinner _daySpinner = null;
	private TextView _departAfterTextView = null;
	private TextView _arriveTextView = null;
	private RadioButton _departAfterRadioButton = null;
	private RadioButton _arriveRadioButton = null;
	private RadioButton _allDayRadioButton = null;
	private CheckBox _connectionsCheckBox = null;
	private Button _findRoutesButton = null;

	private WebView _headerWebView = null;
	private WebView _footerWebView = null;
	private WebView _bodyWebView = null;

	private String _headerUrl = "";
	private String _bodyUrl = "";
	private String _footerUrl = "";

	/**
	 * Passed to showDialog by the two time fields and resolved in onCreateDialog.
	 */
	static final int SET_DEPART_DIALOG_ID = 1;
	static final int SET_ARRIVE_DIALOG_ID = 2;

	/**
	 * Parallel arrays with the same index: date holds spinner labels such as "dd/MM - weekday",
	 * and realdate holds "yyyy-MM-dd" for the request. Index 0 is today and index 6 is six days
	 * ahead.
	 */
	private String[] date = new String[7];
	private String[] realdate = new String[7];

	private ProgressDialog LoadingDialog = null;
	/**
	 * Set when Back is pressed on the loading dialog. The search thread reads it once the request
	 * ends: if it is set, the results are dropped and the flag is cleared; a failed request clears
	 * it too.
	 */
	private volatile boolean bIsSearchStop = false;

	/**
	 * A single builder serves every warning and error; its message is replaced just before each
	 * show.
	 */
	private AlertDialog.Builder validationAlertDialog = null;
	/**
	 * Replaced by RouteParser.getRoutes() only after a request and parse succeed; a failed search
	 * leaves the previous list in place.
	 */
	public ArrayList<Route> mRouteData = null;

	/**
	 * Indexes both date and realdate. It starts at 0, which is today, and changes only through
	 * dateListener.
	 */
	private int mSelectedDatePosition = 0;
	/**
	 * Reset to the current time when the picker dialog is first built, then overwritten by the
	 * listener each time the user sets a time.
	 */
	private int mDepartHour;
	private int mDepartMinute;

	private int mArriveHour;
	private int mArriveMinute;

	/**
	 * Stores the picked time and shows it in the depart field as HH:mm.
	 */
	private TimePickerDialog.OnTimeSetListener mDepartSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mDepartHour = hourOfDay;
			mDepartMinute = minute;
			UpdateDepart();
		}
	};

	/**
	 * Same as the depart listener, but for the arrive field.
	 */
	private TimePickerDialog.OnTimeSetListener mArriveSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mArriveHour = hourOfDay;
			mArriveMinute = minute;
			UpdateArrive();
		}
	};

	/**
	 * Created on the UI thread, so handleMessage runs there even though the search thread sends
	 * the message; the message body is empty and only signals a connection error.
	 */
	Handler ConnectionErrorMessageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A search that fails after the user left the screen shows nothing.
			if (isFinishing())
				return;
			// Reuses the shared builder, so the text of any earlier validation warning is replaced
			// first.
			validationAlertDialog.setMessage(getString(R.string.txt_internet_connection_error));
			validationAlertDialog.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.origin_destination);

		_instance = this;

		// Both time fields start at the current time in 24-hour HH:mm form.
		String currentTime = new SimpleDateFormat("HH:mm").format(new Date());

		// Fills both day arrays. Entry 0 uses now, and entry i adds i days to now; for i = 3 the
		// label is that day's "dd/MM - weekday" and the real value is its "yyyy-MM-dd".
		for(int i = 0; i< 7; i++) {
			if(i == 0) {
			date[i] = getAvailableDateValue(new Date());	
			realdate[i] = getAvailableRealDateValue(new Date());
			} else {
				date[i] = getAvailableDateValue(getNextDate(i));	
				realdate[i] = getAvailableRealDateValue(getNextDate(i));
			}
		}

		// Created once per instance and reused for every search; its Back-key listener is what
		// sets the stop flag.
		if (LoadingDialog == null) {
			LoadingDialog = new ProgressDialog(OriginDestination.this);
		}
		LoadingDialog.setMessage(getResources().getText(R.string.txt_fetching_keywords));
		// Back cancels the dialog and marks the search as stopped. Returning false lets the dialog
		// process the key as well.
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

		if (validationAlertDialog == null) {
			validationAlertDialog = new AlertDialog.Builder(OriginDestination.this);
		}
		validationAlertDialog.setIcon(R.drawable.ic_dialog_alarm);
		validationAlertDialog.setTitle(R.string.txt_warning);
		// The OK button only closes the alert.
		validationAlertDialog.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		_mainLogoLinear = (LinearLayout) findViewById(R.id.Main_Logo_LinearLayout);
		// The logo returns to MainMenu, clearing activities above it, and closes this screen.
		_mainLogoLinear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent chooseIntent = new Intent(OriginDestination.this, MainMenu.class);
				chooseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(chooseIntent);
				finish();

			}
		});

		_originEditText = (TextView) findViewById(R.id.origin_ed_txt_origin);
		// Both address fields open SelectOrigin with request code 0. SelectAddress is 0 for origin
		// and 1 for destination, and onActivityResult refreshes both fields whichever one was
		// picked.
		_originEditText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(OriginDestination.this, SelectOrigin.class);
				intent.putExtra("SelectAddress", 0);
				OriginDestination.this.startActivityForResult(intent, 0);
			}
		});

		_destinationEditText = (TextView) findViewById(R.id.origin_ed_txt_destination);
		_destinationEditText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(OriginDestination.this, SelectOrigin.class);
				intent.putExtra("SelectAddress", 1);
				OriginDestination.this.startActivityForResult(intent, 0);
			}
		});

		_connectionsCheckBox = (CheckBox) findViewById(R.id.origin_checkbox_connection);

		_daySpinner = (Spinner) findViewById(R.id.origin_ed_txt_day);

		// The spinner shows the date labels, so a spinner position is also the matching index into
		// realdate.
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this,
				android.R.layout.simple_spinner_item, date);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_daySpinner.setAdapter(adapter);
		_daySpinner.setOnItemSelectedListener(dateListener);
		
		_departAfterTextView = (TextView) findViewById(R.id.origin_ed_txt_depart);
		_departAfterTextView.setText(currentTime);
		_departAfterTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(SET_DEPART_DIALOG_ID);
			}
		});

		_arriveTextView = (TextView) findViewById(R.id.origin_ed_txt_arrive);
		_arriveTextView.setText(currentTime);
		_arriveTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(SET_ARRIVE_DIALOG_ID);
			}
		});

		// Each time mode shows only its own time field and unchecks connections. The all-day mode
		// hides both fields and also makes the connections box unclickable.
		_departAfterRadioButton = (RadioButton) findViewById(R.id.origin_radio_depart);
		_departAfterRadioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_departAfterTextView.setVisibility(View.VISIBLE);
				_arriveTextView.setVisibility(View.INVISIBLE);
				_connectionsCheckBox.setChecked(false);
				_connectionsCheckBox.setClickable(true);
			}
		});

		_arriveRadioButton = (RadioButton) findViewById(R.id.origin_radio_arrive);
		_arriveRadioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_departAfterTextView.setVisibility(View.INVISIBLE);
				_arriveTextView.setVisibility(View.VISIBLE);
				_connectionsCheckBox.setChecked(false);
				_connectionsCheckBox.setClickable(true);

			}
		});

		_allDayRadioButton = (RadioButton) findViewById(R.id.origin_radio_all);
		_allDayRadioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_departAfterTextView.setVisibility(View.INVISIBLE);
				_arriveTextView.setVisibility(View.INVISIBLE);
				_connectionsCheckBox.setChecked(false);
				_connectionsCheckBox.setClickable(false);
			}
		});

		_findRoutesButton = (Button) findViewById(R.id.origin_btn_find);
		_findRoutesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Origin is checked before destination, so only one warning appears per press.
				// Text that is all spaces counts as empty after trim.
				String origin = _originEditText.getText().toString().trim();
				String destination = _destinationEditText.getText().toString().trim();

				if ((origin == null) || (origin.length() < 1)) {
					validationAlertDialog.setMessage(R.string.txt_warning_enter_origin_address);
					validationAlertDialog.show();
				} else if ((destination == null) || (destination.length() < 1)) {
					validationAlertDialog.setMessage(R.string.txt_warning_enter_dest_address);
					validationAlertDialog.show();
				} else {

					// The request string is built on the UI thread before the worker starts, so it
					// reflects the form as it was when the button was pressed.
					final String strPostParam = getAvailableAddressForPossibleRoutes();
					LoadingDialog.show();
					// The network request runs off the UI thread; the loading dialog is already
					// showing when the thread starts.
					new Thread(new Runnable() {
					    public void run() {
					    	try {
								// Waits 10 ms before the request. An interruption here is caught
								// by the catch below, and execution then falls through to the
								// stop-flag check.
								Thread.sleep(10);

							// getPossibleRoutes catches its own errors and returns false. In that
							// case the flag is cleared, the dialog is closed and the error alert
							// is posted, so no results screen opens.
							if (!getPossibleRoutes(strPostParam)) {
								bIsSearchStop = false;
								LoadingDialog.dismiss();
								ConnectionErrorMessageHandler.sendMessage(ConnectionErrorMessageHandler.obtainMessage());
								return;
							}
							} catch (Exception e) {
								e.printStackTrace();
							}
						
							// A Back press during the request means the results are dropped here,
							// and the flag is cleared so the next search starts fresh.
							if(bIsSearchStop) {
								bIsSearchStop = false;
							} else {
								// Building the intent and starting the activity must happen on the
								// UI thread, since this code reads the radio buttons and text
								// fields.
								runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog.dismiss();
										Intent intent = new Intent(OriginDestination.this, PossibleRoutes.class);
										// The title suffix is the departure or arrival label
										// followed by the chosen time; in all-day mode it is
										// empty.
										String strTimeMode = "";
										if (_departAfterRadioButton.isChecked()) {
											strTimeMode = getString(R.string.str_from_departure_time)  + " " + _departAfterTextView.getText().toString();
										} else if (_arriveRadioButton.isChecked()) {
											strTimeMode = getString(R.string.str_to_arrival_time) + " " + _arriveTextView.getText().toString();
										} else if (_allDayRadioButton.isChecked()) {
											strTimeMode = "";
										}

										// Converts the selected yyyy-MM-dd value to dd/MM/yyyy for
										// the title. If parsing fails, the date part stays empty.
										String DepDate = realdate[mSelectedDatePosition].toString();

										String depFullString = "";
										SimpleDateFormat oldDateFormat = new SimpleDateFormat("yyyy-MM-dd");
										try {
											Date tmpDate = oldDateFormat.parse(DepDate);
											depFullString = new SimpleDateFormat("dd/MM/yyyy").format(tmpDate);
										} catch (Exception e) {

										}
										// The string resource takes four arguments: start name,
										// end name, date and time-mode text.
										String strPossibleRouteTitle = getString(R.string.str_possible_routes, StartPlaceFullName, EndPlaceFullName,
												depFullString, strTimeMode);
										intent.putExtra("PossibleRoute", strPossibleRouteTitle);
										intent.putExtra("Origin", StartPlaceID);
										intent.putExtra("Destination", EndPlaceID);
										startActivity(intent);
										bIsSearchStop = false;
									}
								});
							}
					    }
					  }).start();
				}
			}
		});

		// Each of the three web views enables JavaScript and loads an address from MainMenu. A
		// null address is only logged. DataWebViewClient keeps link clicks inside the view.
		_headerWebView = (WebView) findViewById(R.id.advertisement_header_image);
		_headerWebView.getSettings().setJavaScriptEnabled(true);
		
		_headerUrl = MainMenu._instance.getAdvertiseAddress("Origin", "1");
		if (_headerUrl != null) {
			_headerWebView.loadUrl(_headerUrl);
			_headerWebView.setWebViewClient(new DataWebViewClient());
		} else {
			Log.d("[ERROR]", "Not Exist URL!");
		}

		_bodyWebView = (WebView) findViewById(R.id.advertisement_body_image);
		// The body view spans the full width and is one tenth of the display height; an 800-pixel
		// display gives 80 pixels.
		Display defaultDisplay = (((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
		int iHeight = defaultDisplay.getHeight() / 10;
		_bodyWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, iHeight));

		_bodyWebView.getSettings().setJavaScriptEnabled(true);
		// Requested with the same key pair as the header and footer views.
		_bodyUrl = MainMenu._instance.getAdvertiseAddress("Origin", "1");
		if (_bodyUrl != null) {
			_bodyWebView.loadUrl(_bodyUrl);
			_bodyWebView.setWebViewClient(new DataWebViewClient());
		} else {
			Log.d("[ERROR]", "Not Exist URL!");
		}

		_footerWebView = (WebView) findViewById(R.id.advertisement_footer_image);
		_footerWebView.getSettings().setJavaScriptEnabled(true);
		_footerUrl = MainMenu._instance.getAdvertiseAddress("Origin", "1");
		if (_footerUrl != null) {
			_footerWebView.loadUrl(_footerUrl);
			_footerWebView.setWebViewClient(new DataWebViewClient());
		} else {
			Log.d("[ERROR]", "Not Exist URL!");
		}

		// Called after all three web views are set up.
		super.initAdvertisementViews();
	}

	/**
	 * Dialogs opened with showDialog are kept by the Activity after first creation, so this runs
	 * once per ID. Later openings reuse the same picker without resetting it to the current time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case SET_DEPART_DIALOG_ID:
			// The picker opens at the current hour and minute in 24-hour mode.
			mDepartHour = Integer.parseInt(new SimpleDateFormat("HH").format(new Date()));
			mDepartMinute = Integer.parseInt( new SimpleDateFormat("mm").format(new Date()) );
			return new TimePickerDialog(this, mDepartSetListener, mDepartHour,
					mDepartMinute, true);
		case SET_ARRIVE_DIALOG_ID:
			mArriveHour = Integer.parseInt(new SimpleDateFormat("HH").format(new Date()));
			mArriveMinute = Integer.parseInt( new SimpleDateFormat("mm").format(new Date()) );
			return new TimePickerDialog(this, mArriveSetListener, mArriveHour,
					mArriveMinute, true);

		}
		// Any other ID gets no dialog.
		return null;
	}

	/**
	 * Records the chosen spinner position, which is later used to index realdate.
	 */
	private AdapterView.OnItemSelectedListener dateListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			mSelectedDatePosition = position;
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};


	/**
	 * Calendar.add carries into the month and year, so adding 1 to the last day of a month gives
	 * the first day of the next month.
	 */
	private Date getNextDate( int i) {
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		cal.add(Calendar.DAY_OF_YEAR, i);
		return cal.getTime();
	}
	
	/**
	 * Expects "year-month-day" with at least three parts. Too few parts, or non-numeric year or
	 * day, throws. The month maps to Calendar's zero-based month, so "03" or "3" becomes 2, and
	 * any unmatched month text stays 0 (January). The result is DAY_OF_WEEK, where 1 is Sunday and
	 * 7 is Saturday.
	 */
	public int getDayOfWeek(String currentDate) {
		String[] basicData = currentDate.split("-");
		int Year = Integer.parseInt(basicData[0]);
		int Month = 0;
		if ( (basicData[1].equals("01")) || (basicData[1].equals("1")) ) {
			Month = 0;
		} else if ( (basicData[1].equals("02")) || (basicData[1].equals("2")) ) {
			Month = 1;
		} else if ( (basicData[1].equals("03")) || (basicData[1].equals("3")) ) {
			Month = 2;
		} else if ( (basicData[1].equals("04")) || (basicData[1].equals("4")) ) {
			Month = 3;
		} else if ( (basicData[1].equals("05")) || (basicData[1].equals("5")) ) {
			Month = 4;
		} else if ( (basicData[1].equals("06")) || (basicData[1].equals("6")) ) {
			Month = 5;
		} else if ( (basicData[1].equals("07")) || (basicData[1].equals("7")) ) {
			Month = 6;
		} else if ( (basicData[1].equals("08")) || (basicData[1].equals("8")) ) {
			Month = 7;
		} else if ( (basicData[1].equals("09")) || (basicData[1].equals("9")) ) {
			Month = 8;
		} else if ( (basicData[1].equals("10")) ) {
			Month = 9;
		} else if ( (basicData[1].equals("11")) ) {
			Month = 10;
		} else if  (basicData[1].equals("12")) {
			Month = 11;
		} 
		int Date = Integer.parseInt(basicData[2]);
		
		return new GregorianCalendar(Year, Month, Date).get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * Maps 1 to 7 to day names starting with Sunday, matching Calendar's numbering. Any other
	 * value returns null.
	 */
	public String convertDayOfWeek(int weekDay) {
		String strWeekDay = null;
		if (weekDay == 1) {
			strWeekDay = getString(R.string.str_sunday);
		} else if (weekDay == 2) {
			strWeekDay = getString(R.string.str_monday);
		} else if (weekDay == 3) {
			strWeekDay = getString(R.string.str_tuesday);
		} else if (weekDay == 4) {
			strWeekDay = getString(R.string.str_wednesday);
		} else if (weekDay == 5) {
			strWeekDay = getString(R.string.str_thursday);
		} else if (weekDay == 6) {
			strWeekDay = getString(R.string.str_friday);
		} else if (weekDay == 7) {
			strWeekDay = getString(R.string.str_saturday);
		} 
		
		return strWeekDay;
	}
	
	/**
	 * Formats the date to yyyy-MM-dd only so getDayOfWeek can parse it back. A date on 5 March
	 * becomes "05/03 - " followed by its day name.
	 */
	private String getAvailableDateValue(Date basicDate) {
		int iDayOfWeek = getDayOfWeek(new SimpleDateFormat("yyyy-MM-dd").format(basicDate));
		
		String strDayMonth = new SimpleDateFormat("dd/MM").format(basicDate) + " - ";
		String strWeekDay =  convertDayOfWeek(iDayOfWeek); 
			
		return strDayMonth + strWeekDay;
	}
	
	/**
	 * This form is what the request's DepDate and the results title parse.
	 */
	private String getAvailableRealDateValue(Date basicDate) {
		return new SimpleDateFormat("yyyy-MM-dd").format(basicDate);
	}

	/**
	 * Builds HH:mm with padded parts; hour 9 and minute 5 give "09:05".
	 */
	private void UpdateDepart() {
		_departAfterTextView.setText(
				new StringBuilder()
				.append(pad(mDepartHour)).append(":")
				.append(pad(mDepartMinute)));
	}

	private void UpdateArrive() {
		_arriveTextView.setText(
				new StringBuilder()
				.append(pad(mArriveHour)).append(":")
				.append(pad(mArriveMinute)));
	}

	/**
	 * Values 0 to 9 get a leading zero; 10 and above are used as they are.
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * Builds one string: the endpoint, a '?', then the query. getPossibleRoutes later splits it at
	 * the first '?' and sends the part after it as the POST body. Time mode is 0 for depart, 1 for
	 * arrive and 2 for all day.
	 */
	private String getAvailableAddressForPossibleRoutes() {
		String DepDate = realdate[mSelectedDatePosition].toString();
		String SelectedTimeMode = "";
		String SelectedTime = "";

		if (_departAfterRadioButton.isChecked()) {
			SelectedTimeMode = "0";
			SelectedTime = _departAfterTextView.getText().toString();
		} else if (_arriveRadioButton.isChecked()) {
			SelectedTimeMode = "1";
			SelectedTime = _arriveTextView.getText().toString();
		} else if (_allDayRadioButton.isChecked()) {
			SelectedTimeMode = "2";
			SelectedTime = "";
		}

		String MinNumLinks = "";
		String MaxNumLinks = "";
		// With connections checked, the search allows 1 to 5 links; otherwise both bounds are 0.
		if (_connectionsCheckBox.isChecked()) {
			MinNumLinks = "1";
			MaxNumLinks = "5";
		} else {
			MinNumLinks = "0";
			MaxNumLinks = "0";
		}

		String Flags = "0";
		int TransportationTypes = Constants.TransportationTypes;

		String Timeout = "90";

		String strPostParameters = "https://www.transit-service.example/OtobusimCoreApi/Engine.aspx?LoginName=LOGIN_NAME_PLACEHOLDER&Password=PASSWORD_PLACEHOLDER&DeviceTID="+ Constants.DeviceTID +"&SoapAction=SearchOriginDest2&DepDate=" + DepDate
								  + "&SelectedTimeMode=" + SelectedTimeMode + "&LanguageID=" + Constants.LanguageID  
								  + "&MinNumLinks="+MinNumLinks+"&MaxNumLinks=" + MaxNumLinks + "&Flags=" + Flags 
								  + "&TransportationTypes=" + TransportationTypes + "&Timeout=" + Timeout + "&";

		// Seconds are appended, so "09:05" is sent as "09:05:00". All-day mode always sends
		// midnight.
		if (_allDayRadioButton.isChecked())
			strPostParameters += "SelectedTime=00:00:00&";
		else
			strPostParameters += "SelectedTime=" + SelectedTime + ":00&";

		// When the origin is the current location, longitude is sent as X and latitude as Y, and
		// the same point is used for both corners. Otherwise only the place ID is sent. The origin
		// comparison ignores case.
		if (strOrigin.equalsIgnoreCase(getString(R.string.txt_current_location))) {
			strPostParameters += "StartPlaceX1=" + Constants.MyCurrentLongitude + "&"
								 + "StartPlaceY1=" + Constants.MyCurrentLatitude + "&"
								 + "StartPlaceX2=" + Constants.MyCurrentLongitude + "&"
								 + "StartPlaceY2=" + Constants.MyCurrentLatitude + "&";
		} else {
			strPostParameters += "StartPlaceID=" + StartPlaceID + "&";
		}
		Log.v("StartPlaceID",StartPlaceID);

		// The destination part is added last and has no trailing '&', so the finished string ends
		// with its final value.
		if (strDestination.equals(getString(R.string.txt_current_location))) {
			strPostParameters += "EndPlaceX1=" + Constants.MyCurrentLongitude + "&"
								 + "EndPlaceY1=" + Constants.MyCurrentLatitude + "&"
								 + "EndPlaceX2=" + Constants.MyCurrentLongitude + "&"
								 + "EndPlaceY2=" + Constants.MyCurrentLatitude;
		} else {
			strPostParameters += "EndPlaceID=" + EndPlaceID;
		}
		Log.v("EndPlaceID",EndPlaceID);

		return strPostParameters;
	}

	/**
	 * Returns false on any failure, including a string with no '?', which makes substring throw.
	 * On false, mRouteData is left unchanged. The XML reader is set not to resolve external
	 * entities before it parses the reply.
	 */
	private boolean getPossibleRoutes(String wsUrl) throws MalformedURLException, IOException {
		boolean result = true;
		try {
			/* Get a SAXParser from the SAXParserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities in the server response
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// Execute the ws using http post method and the parameters
			URL url = new URL(wsUrl.substring(0, wsUrl.indexOf("?")));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);

			// send data
			OutputStream out = connection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
			String strCustomParameters = wsUrl.substring(wsUrl.indexOf("?") + 1);
			writer.write(strCustomParameters);
			writer.flush();

			// The request body is complete once the writer is closed, and only then is the
			// response read.
			writer.close();
			out.close();

			Log.e("TRANSIT_APP", "URL is " + url.toString());
			// The parser collects routes while the SAX reader walks the reply. The result is read
			// from RouteParser's static getRoutes after parsing ends.
			RouteParser oldParser = new RouteParser();
			xr.setContentHandler(oldParser);
			
			// The response stream is closed when parsing finishes, even if the parse throws.
			try (InputStream in = connection.getInputStream()) {
				xr.parse(new InputSource(in));
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TRANSIT_APP", "Exception caught while parsing xml: "
					+ e.getClass());
			return false;
		}
		mRouteData = RouteParser.getRoutes();
		return result;
	}

	/**
	 * Ignores the request and result codes. Both fields are refreshed from the static values, even
	 * if the picker was cancelled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		_originEditText.setText(strOrigin);
		_destinationEditText.setText(strDestination);
	}

	/**
	 * The menu is cleared and rebuilt every time it opens, which keeps the five entries from being
	 * added twice.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();

		menu.add(0, Constants.MENU_LINE_NUMBER, 0, R.string.main_menu_line_number).setShortcut('1','l').setIcon(R.drawable.menubylinename);
		menu.add(0, Constants.MENU_LINES_ADDRESS, 2, R.string.main_menu_line_address).setShortcut('3','a').setIcon(R.drawable.menubyplace);
		menu.add(0, Constants.MENU_PHONE_SERVICE, 3,R.string.main_menu_phone_service).setShortcut('4','p').setIcon(R.drawable.menucompanies);
		menu.add(0, Constants.MENU_SETTINGS, 4, R.string.main_menu_line_settings).setShortcut('5','s').setIcon(R.drawable.settings);
		menu.add(0, Constants.MENU_USE_TERMS, 5, R.string.main_menu_use_terms).setShortcut('6','t').setIcon(R.drawable.menuterms);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Every entry opens its screen and closes this one. The method returns false in all cases,
	 * including unknown IDs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Constants.MENU_LINE_NUMBER: {
			Intent intentLineNumber = new Intent(OriginDestination.this, LineNumber.class);
			startActivity(intentLineNumber);
			finish();
			break;
		}
		case Constants.MENU_LINES_ADDRESS: {
			Intent intentAddress = new Intent(OriginDestination.this, ByAddress.class);
			startActivity(intentAddress);
			finish();
			break;
		}
		case Constants.MENU_PHONE_SERVICE: {
			Intent intentPhoneService = new Intent(OriginDestination.this, PhoneServicesActivity.class);
			startActivity(intentPhoneService);
			finish();
			break;
		}
		case Constants.MENU_SETTINGS: {
			Intent intentSettings = new Intent(OriginDestination.this, Settings.class);
			startActivity(intentSettings);
			finish();
			break;
		}
		case Constants.MENU_USE_TERMS: {
			Intent intentUseTerms = new Intent(OriginDestination.this, UseTerms.class);
			startActivity(intentUseTerms);
			finish();
			break;
		}
		}

		return false;
	}

	/**
	 * Loads clicked links in the same WebView and returns true, so no other app handles the link.
	 */
	private class DataWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
