/*
 * Shows one bus line's departures as a list paged 20 rows at a time, with a spinner to pick today
 * or one of the next six days. onCreate reads the line's details from the Intent extras and the
 * full schedule from the static tempArrayList. It then opens on the page holding the first
 * departure not earlier than the current time. Choosing another day fetches and parses that day's
 * schedule on a worker thread, then swaps the list on the UI thread. Tapping a row fetches that
 * trip's route places into _placeData, then opens FoundLinesRoutes. The shared fields values,
 * iStart, iCurrentPage, iTotalPage and iTotalCount hold the paging state, and each loader and the
 * prev/next buttons rewrite them together.
 */
package www.bus.co.il;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import www.bus.co.il.common.Constants;
import www.bus.co.il.common.Utils;
import www.bus.co.il.datastructure.LinePlace;
import www.bus.co.il.datastructure.LineSchedule;
import www.bus.co.il.parser.LinePlaceParser;
import www.bus.co.il.parser.LineScheduleParser;

/**
 * Acts as the click listener for both navigation arrows, which onClick tells apart by comparing
 * the clicked view with each arrow.
 */
public class FoundLinesPasses extends Activity implements View.OnClickListener
{
	/**
	 * Backed by the values list, so it only ever shows the current page of at most 20 rows.
	 */
	private LinesAdapter m_lines_adapter;
	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static FoundLinesPasses _instance;
	
	private LinearLayout _mainLogoLinear = null;
	private LinearLayout _scheduleRowLinear = null;
	private TextView _titleTextView = null;
	private Spinner _selectDateSpinner = null;
	private ListView _resultListView = null;
	private TextView _resultTextView = null;
	private ImageView _prevNavigateImageView = null;
	private ImageView _nextNavigateImageView = null;
	private TextView _currentTextView = null;
	private TextView _totalTextView = null;
	private TextView _scheduleTimeTextView = null;
	private WebView _headerWebView = null;
	private WebView _footerWebView = null;

	private String _headerUrl = "";
	private String _footerUrl = "";
	
	private String _strLineNumber = "";
	private String _strCompanyName = "";
	private String _strStartPlaceName = "";
	private String _strEndPlaceName = "";
	private String _strCompanyID = "";
	private String _strCompanyLineCode = "";
	private String _strStartPlaceID = "";
	private String _strEndPlaceID = "";
	private String _strDepPlaceID = "";

	/**
	 * Spinner labels of the form "dd/MM - weekday", today first. Entry i matches selectDate[i].
	 */
	private String[] date = new String[7];
	/**
	 * The same seven days as "yyyy-MM-dd", sent as the travel date. The index is the spinner
	 * position.
	 */
	private String[] selectDate = new String[7];
	
	/**
	 * The adapter's own list. Pages are swapped by clearing and refilling it, then notifying the
	 * adapter.
	 */
	ArrayList<LineSchedule> values = new ArrayList<LineSchedule>();
	/**
	 * The whole schedule for the shown day. The page slicers read it by index, and getSchedule
	 * replaces it.
	 */
	public static ArrayList<LineSchedule> tempArrayList = null;
	
	/**
	 * Size of tempArrayList, left 0 when that list is null or empty. The page slicers clamp
	 * against it.
	 */
	private int iTotalCount = 0;
	private int iDecide = 0;
	/**
	 * Row within the current page that the list scrolls to after loading.
	 */
	private int iScrollTo = 0;
	/**
	 * After each page load this points 20 past the shown page's first row, except where the next
	 * button pulls it back at the last page.
	 */
	private int iStart = 0;
	/**
	 * Pages needed for iTotalCount rows, rounded up. It stays 0 when there are no rows.
	 */
	private int iTotalPage = 0;
	/**
	 * One-based page number shown in the counter. Paging keeps it between 1 and iTotalPage.
	 */
	private int iCurrentPage = 1;
	/**
	 * Counts spinner selection callbacks, so that the first one can be ignored.
	 */
	private int _iActionCount = 0;

	/**
	 * True while showing the list handed in at start. getSchedule clears it, and paging then uses
	 * selectScheduleDetailResult instead of selectOwnDetailResult.
	 */
	private boolean _bFirstSelect = true;
	
	/**
	 * Route places filled by getRoute on a worker thread before FoundLinesRoutes is opened.
	 */
	public ArrayList<LinePlace> _placeData = null;
	
	private ProgressDialog loadingDialog = null;
	/**
	 * Raised when Back cancels the loading dialog. The row-tap worker checks it to skip opening
	 * the route screen.
	 */
	private boolean bIsSearchStop = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.found_lines_passes);
		
		_instance = this;
		
		if( loadingDialog == null)
        {
        	loadingDialog = new ProgressDialog(FoundLinesPasses.this);	
        }
        
		// One dialog serves both the day-change fetch and the row-tap fetch.
		loadingDialog.setMessage(getResources().getText(R.string.txt_fetching_keywords));
 		
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning false leaves the key unconsumed, so the dialog still gets its normal
				// Back handling after being cancelled here.
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					loadingDialog.cancel();
					bIsSearchStop = true;
				}
				return false;
			}
		});	

		getScheduleTime("1899-12-30T05:20:00+02:00");

		//-------------------------------------- Get extra info from parent activity ----------------------------------//
		Intent receiveIntent = getIntent();
		// getStringExtra yields null for any missing key. These strings go straight into the title
		// format and the request parameters.
		_strLineNumber = receiveIntent.getStringExtra("LineNumber");
		_strCompanyName = receiveIntent.getStringExtra("CompanyName");
		_strStartPlaceName = receiveIntent.getStringExtra("StartPlaceName");
		_strEndPlaceName = receiveIntent.getStringExtra("EndPlaceName");
		_strCompanyID = receiveIntent.getStringExtra("CompanyID");
		_strCompanyLineCode = receiveIntent.getStringExtra("CompanyLineCode");
		_strStartPlaceID = receiveIntent.getStringExtra("StartPlaceID");
		_strEndPlaceID = receiveIntent.getStringExtra("EndPlaceID");
		_strDepPlaceID = receiveIntent.getStringExtra("DepPlaceID");

		//-------------------------------------- Get the available date ----------------------------------//        
        for(int i=0; i<7; i++)
        {
        	// Index 0 is today and index i is today plus i days, so the spinner and selectDate
        	// stay aligned.
        	if(i == 0)
        	{
        		date[i] = getAvailableDateValue(new Date());
        		selectDate[i] = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        	}
        	else
        	{
        		date[i] = getAvailableDateValue(getNextDate(i));
        		selectDate[i] = new SimpleDateFormat("yyyy-MM-dd").format(getNextDate(i));
        	}
        }    
        
		// With a null or empty list iTotalCount stays 0, and the no-data text is shown below.
		if(tempArrayList != null)	{
			if(tempArrayList.size() != 0)
				iTotalCount = tempArrayList.size();
		}

		// Sets iStart, iCurrentPage and iScrollTo to the page holding the first upcoming
		// departure. If no row qualifies they keep 0, 1 and 0.
		findiStart();
        Log.v("Start", String.valueOf(iStart));

        // Shows the page, then advances iStart past it. For example, iStart 40 shows rows 40 to 59
        // and leaves iStart at 60.
        values.addAll(selectOwnDetailResult(iStart));
        iStart += 20;
        
		//-------------------------------------- If press bus logo show main menu ----------------------------------//
		_mainLogoLinear = (LinearLayout)findViewById(R.id.Main_Logo_LinearLayout);
		// Returns to MainMenu, clearing the activities above it, and finishes this one.
		_mainLogoLinear.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent(FoundLinesPasses.this, MainMenu.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();			
			}
		});
        
		//-------------------------------------- Set title to Line Number,Company Name,Start Place Name ----------------------------------//
		String dayOfWeek = new SimpleDateFormat("E", Locale.ENGLISH).format(new Date());
		dayOfWeek = getFullDayOfWeek(dayOfWeek);		
		String dateFullString = dayOfWeek + " " + new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		
		_titleTextView = (TextView)findViewById(R.id.Menu_Found_Lines_Passes);
		_titleTextView.setText(getString(R.string.str_schedule_for_line, _strLineNumber, _strCompanyName, dateFullString, _strStartPlaceName, _strEndPlaceName));
        
		//-------------------------------------- Set available information ----------------------------------//
		_selectDateSpinner = (Spinner)findViewById(R.id.schedule_ed_txt_select_day);

		// Position i in this adapter is the same day as selectDate[i], which dateListener relies
		// on.
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, date);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_selectDateSpinner.setAdapter(adapter);
		// The spinner's first selection callback is consumed by the _iActionCount check.
		_selectDateSpinner.setOnItemSelectedListener(dateListener);		
		
		//-------------------------------------- Data table ----------------------------------//
		_resultListView = (ListView)findViewById(R.id.found_line_passes_list_view);
		_resultListView.setOnItemClickListener(new DataItemClickListener());
		_resultTextView = (TextView)findViewById(R.id.found_line_passes_no_data_text_view);
		
		m_lines_adapter = new LinesAdapter(this, R.layout.found_lines_passes_row, values);
		_resultListView.setAdapter(m_lines_adapter);
		m_lines_adapter.notifyDataSetChanged();
		
		// Scrolls within the first shown page to the first upcoming departure found by findiStart.
		_resultListView.setSelection(iScrollTo);

		_currentTextView = (TextView)findViewById(R.id.found_line_passes_current_page_text_view);
		_totalTextView = (TextView)findViewById(R.id.found_line_passes_total_page_text_view);

		if(iTotalCount > 0)
		{
			_resultListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
			_resultListView.setVisibility(View.VISIBLE);
			_resultTextView.setVisibility(View.GONE);

			_currentTextView.setText(Integer.toString(iCurrentPage));
			// Rounds the page count up. For example, 45 rows gives 45 / 20 = 2 plus one for the 5
			// left over, so 3 pages, while 40 rows gives exactly 2.
			if(iTotalCount % 20 > 0)
				iTotalPage = iTotalCount / 20 + 1;
			else
				iTotalPage = iTotalCount / 20;

			_totalTextView.setText(Integer.toString(iTotalPage));
		}      			
		else
		{
			_resultListView.setVisibility(View.GONE);
			_resultTextView.setVisibility(View.VISIBLE);

			_currentTextView.setText("0");
			_totalTextView.setText("0");
		}

		//-------------------------------------- Navigate button ----------------------------------//
		_prevNavigateImageView = (ImageView)findViewById(R.id.found_lines_passes_prev_icon);
		_prevNavigateImageView.setOnClickListener(this);
		_nextNavigateImageView = (ImageView)findViewById(R.id.found_lines_passes_next_icon);
		_nextNavigateImageView.setOnClickListener(this);
		
		//----------------------------------- top advertise image ----------------------------------//
		_headerWebView = (WebView)findViewById(R.id.advertisement_header_image);
		_headerWebView.getSettings().setJavaScriptEnabled(true);

		// MainMenu._instance must already exist in this process, or this call throws.
		_headerUrl = MainMenu._instance.getAdvertiseAddress("FoundLinesPasses", "1");
		if(_headerUrl != null)
		{
			_headerWebView.loadUrl(_headerUrl);
			// The client is set so that links tapped in the advert open inside the same WebView.
			_headerWebView.setWebViewClient(new DataWebViewClient());
		}
		else
		{
			Log.d("[ERROR]", "Not Exist URL!");
		}

		//----------------------------------- bottom advertise image----------------------------------//
		_footerWebView = (WebView)findViewById(R.id.advertisement_footer_image);
		_footerWebView.getSettings().setJavaScriptEnabled(true);

		// Uses the same screen name and slot as the header, so both views ask for the same
		// address.
		_footerUrl = MainMenu._instance.getAdvertiseAddress("FoundLinesPasses", "1");
		if(_footerUrl != null)
		{
			_footerWebView.loadUrl(_footerUrl);
			_footerWebView.setWebViewClient(new DataWebViewClient());
		}
		else
		{
			Log.d("[ERROR]", "Not Exist URL!");
		}
    }
    
    /**
     * This matches the English short names that the "E" pattern gives with Locale.ENGLISH. Any
     * other text falls through to Sunday.
     */
    public String getFullDayOfWeek(String dayOfWeek)
    {
		if(dayOfWeek.equals("Mon"))
			return getString(R.string.str_monday);
		else if(dayOfWeek.equals("Tue"))
			return getString(R.string.str_tuesday);
		else if(dayOfWeek.equals("Wed"))
			return getString(R.string.str_wednesday);
		else if(dayOfWeek.equals("Thu"))
			return getString(R.string.str_thursday);
		else if(dayOfWeek.equals("Fri"))
			return getString(R.string.str_friday);
		else if(dayOfWeek.equals("Sat"))
			return getString(R.string.str_saturday);
		else
			return getString(R.string.str_sunday);
    }
    
    /**
     * The clicked position is relative to the current page, which matches the adapter's items.
     */
    public class DataItemClickListener implements AdapterView.OnItemClickListener
    {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onDataListItemClick(position);
		}    	
    }
    
    /**
     * Reloads the schedule for the chosen day and updates the title to that date.
     */
    private AdapterView.OnItemSelectedListener dateListener = new AdapterView.OnItemSelectedListener()
    {
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			_iActionCount ++;
			
			// Skips the first callback, so only later selections start a fetch.
			if(_iActionCount > 1)
			{
				// The captured final copies let the worker thread read these values after this
				// method returns.
				final int index = parent.getSelectedItemPosition();
				final String paramCompanyID = _strCompanyID;
				final String paramCompanyLineCode = _strCompanyLineCode;
				final String paramTravelDate = selectDate[index];
				final String paramStartPlaceID = _strStartPlaceID;
				final String paramEndPlaceID = _strEndPlaceID;
				final String paramDepPlaceID = _strDepPlaceID;
	
				//-------------------------- Set title information ---------------------------//
				String dayOfWeek;
				String dateFullString;
				
				// Parses the chosen "yyyy-MM-dd" text back into a Date to rebuild the title. On a
				// parse error the title is left unchanged.
				SimpleDateFormat oldDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date tmpDate = oldDateFormat.parse(paramTravelDate);
					
					dayOfWeek = new SimpleDateFormat("E", Locale.ENGLISH).format(tmpDate);
					
					dayOfWeek = getFullDayOfWeek(dayOfWeek);
					
					dateFullString = dayOfWeek + " " + new SimpleDateFormat("dd/MM/yyyy").format(tmpDate);
	
					_titleTextView.setText(getString(R.string.str_schedule_for_line, _strLineNumber, _strCompanyName, dateFullString, _strStartPlaceName, _strEndPlaceName));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				//----------------------------------------------------------------------------//
				
				loadingDialog.show();
				new Thread(new Runnable(){
					public void run()	{
						try	{
							Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// FoundLinesDirection._instance must be non-null here. It builds the
						// schedule request address from the captured parameters.
						String strAvailableAddress = FoundLinesDirection._instance.getAvailableAddressForSchedule(paramCompanyID, paramCompanyLineCode, paramTravelDate, paramStartPlaceID, paramEndPlaceID, paramDepPlaceID);						
						
						try {
							// getSchedule posts its own UI update. That update is queued ahead of
							// the dismissal below, so the list refreshes before the dialog closes.
							getSchedule(strAvailableAddress);
						} catch (Exception e) {
							e.printStackTrace();
						}

						runOnUiThread(new Runnable() {
							public void run()	{
								loadingDialog.dismiss();
								// Back on this dialog raises bIsSearchStop too. The day change does not
								// read it, so it is cleared here for the next row tap.
								bIsSearchStop = false;
							}
						});
					}
				}).start();
			}
			
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
    	
    };
    
    /**
     * Walks the rows in list order and compares minutes since midnight, departure against now. A
     * row leaving this minute still counts as upcoming. For the first match at index i = 47:
     * iStart = (47 / 20 + 1) * 20 - 20 = 40, iCurrentPage = 3 and iScrollTo = 7.
     */
    private void findiStart()
    {
    	for(int i = 0; i < iTotalCount; i ++)
		{
			LineSchedule schedule = tempArrayList.get(i);
			
			int hr = (new Date()).getHours();
			int min = (new Date()).getMinutes();
			
			new SimpleDateFormat("hh:mm").format(new Date());
			
			// Turns the row's timestamp into "HH:mm", which is then split into whole hours and
			// minutes.
			String strDepTime = getScheduleTime(schedule.getDepTime());
			
			int thr=Integer.parseInt(strDepTime.split(":")[0]);
			int tmin=Integer.parseInt(strDepTime.split(":")[1]);
			
			if((hr * 60 + min)>(thr*60 +tmin))
				continue;
			else
			{
				iStart = (i / 20 + 1) * 20 - 20;
				iCurrentPage = i / 20 + 1;
				iScrollTo = i%20;
				Log.v("Istart as", iStart+"i="+i+" LineTIme="+(thr*60 +tmin)+" CurntTIme="+ (hr * 60 + min)+" LItime="+strDepTime+" Noew="+new Date());
				break;
			}
		}
			
    }

    /**
     * Returns rows from iStart up to but not including min(iStart + 20, iTotalCount) of
     * tempArrayList. With 45 rows and iStart 40 that is rows 40 to 44. An iStart at or past the
     * end gives an empty list.
     */
    public ArrayList<LineSchedule> selectOwnDetailResult(int iStart)
    {
    	ArrayList<LineSchedule> needValues = new ArrayList<LineSchedule>();
    	
		int iEnd = iStart + 20;
		
		if(iEnd > iTotalCount)
			iEnd = iTotalCount;
		
		for(int i = iStart; i < iEnd; i++)
		{
	 		LineSchedule schedule = tempArrayList.get(i);

			needValues.add(schedule);
    	}

		return needValues;		
    }

    /**
     * Same slice as selectOwnDetailResult but over the list passed in. It is still clamped by the
     * iTotalCount field, so that field must match the list's size.
     */
    public ArrayList<LineSchedule> selectScheduleDetailResult(ArrayList<LineSchedule> basicData, int iStart)
    {
    	ArrayList<LineSchedule> needValues = new ArrayList<LineSchedule>();
    	
		int iEnd = iStart + 20;
		
		if(iEnd > iTotalCount)
			iEnd = iTotalCount;
		
		for(int i = iStart; i < iEnd; i++)
		{
			needValues.add(basicData.get(i));
    	}

		return needValues;
    }

    /**
     * Adding days through Calendar rolls correctly over month and year ends.
     */
    private Date getNextDate(int i)
    {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.add(Calendar.DAY_OF_YEAR, i);
        
        return cal.getTime();
    }  
    
    /**
     * Expects "yyyy-MM-dd". It maps the month text, with or without a leading zero, to Calendar's
     * zero-based month, and a month text not matched stays 0, January. It returns
     * Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday.
     */
    public int getDayOfWeek(String currentDate)
    {
    	String[] basicData = currentDate.split("-");
    	
    	int Year = 0, Month = 0, Date = 0, dayOfWeek = 0;
		
    	Year = Integer.parseInt(basicData[0]);
    	
		if(basicData[1].equals("01") || basicData[1].equals("1"))
			Month = 0;
		else if(basicData[1].equals("02") || basicData[1].equals("2"))
			Month = 1;
		else if(basicData[1].equals("03") || basicData[1].equals("3"))
			Month = 2;
		else if(basicData[1].equals("04") || basicData[1].equals("4"))
			Month = 3;
		else if(basicData[1].equals("05") || basicData[1].equals("5"))
			Month = 4;
		else if(basicData[1].equals("06") || basicData[1].equals("6"))
			Month = 5;
		else if(basicData[1].equals("07") || basicData[1].equals("7"))
			Month = 6;
		else if(basicData[1].equals("08") || basicData[1].equals("8"))
			Month = 7;
		else if(basicData[1].equals("09") || basicData[1].equals("9"))
			Month = 8;
		else if(basicData[1].equals("10"))
			Month = 9;
		else if(basicData[1].equals("11"))
			Month = 10;
		else if(basicData[1].equals("12"))
			Month = 11;			
		
		Date = Integer.parseInt(basicData[2]);
		
    	// The local named Date hides java.util.Date inside this method, which is why the class
    	// name is not used here.
    	dayOfWeek = new GregorianCalendar(Year, Month, Date).get(Calendar.DAY_OF_WEEK);
    	
    	return dayOfWeek;
    }
    
    /**
     * Maps Calendar.DAY_OF_WEEK values 1 to 7 to localized names. Any other value returns null.
     */
    public String convertDayOfWeek(int weekDay)
    {
    	String strWeekDay = null;
    	
    	if(weekDay == 1)
    		strWeekDay = getString(R.string.str_sunday);
    	else if(weekDay == 2)
    		strWeekDay = getString(R.string.str_monday);
    	else if(weekDay == 3)
    		strWeekDay = getString(R.string.str_tuesday);
    	else if(weekDay == 4)
    		strWeekDay = getString(R.string.str_wednesday);
    	else if(weekDay == 5)
    		strWeekDay = getString(R.string.str_thursday);
    	else if(weekDay == 6)
    		strWeekDay = getString(R.string.str_friday);
    	else if(weekDay == 7)
    		strWeekDay = getString(R.string.str_saturday);
    	
    	return strWeekDay;
    }
    
    /**
     * Builds a spinner label: the day and month, a dash, then the weekday name from the date's own
     * day of week.
     */
    private String getAvailableDateValue(Date basicDate)
    {    	
    	int iFirstToken = getDayOfWeek(new SimpleDateFormat("yyyy-MM-dd").format(basicDate));
    	String strSecondToken = new SimpleDateFormat("dd/MM").format(basicDate) + " - ";
    	String strThirdToken = convertDayOfWeek(iFirstToken);
    	
    	return strSecondToken + strThirdToken;
    }
    
    /**
     * Parses the schedule XML from the address with LineScheduleParser as the SAX handler. Any
     * failure is logged, and the UI reset below still runs with whatever
     * LineScheduleParser.getLineSchedules returns. It must run off the UI thread because it opens
     * a network stream.
     */
    private void getSchedule(String address) throws MalformedURLException, IOException
    {
    	try
		{
	    	SAXParserFactory parserFactory = SAXParserFactory.newInstance();
	        SAXParser parser = parserFactory.newSAXParser(); 
	
	        XMLReader reader = parser.getXMLReader(); 
	        // Disable external entities; parsers that don't know these features are left as they are
	        try {
	        	reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (Exception ignored) {
	        }
	        URL url = new URL(address);
	        
	        Log.v("TRANSIT.EXAMPLE", "URL is " + url.getHost() + url.getPath());
	        
	        // Create the handler to handle each of the XML tags.
	        LineScheduleParser scheduleParser = new LineScheduleParser();
	        reader.setContentHandler(scheduleParser);
	
	        // Open the URL and parse the XML.
			try (InputStream in = url.openStream()) {
				reader.parse(new InputSource(in));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e("TRANSIT.EXAMPLE", "Exception caught while parsing xml: " + e.getClass());
		}

		// The fetch above runs on the caller's worker thread; the views are updated on the UI thread.
		runOnUiThread(new Runnable() {
			public void run()	{
				// From now on paging goes through selectScheduleDetailResult.
				_bFirstSelect = false;
		        iTotalCount = 0;
		        iDecide = 0;
		        iStart = 0;
		        iTotalPage = 0;
		        iCurrentPage = 1;

		        // Both arrows get their active image, since the new list starts on page 1.
		        _prevNavigateImageView.setImageResource(R.drawable.navi_prev_pressed);
		        _nextNavigateImageView.setImageResource(R.drawable.navi_next_pressed);

		        _totalTextView.setText(Integer.toString(iTotalPage));      
        
		        values.clear();
        
		        tempArrayList = null;
		    	// The parser's results are copied into a fresh list, and later paging slices that
		    	// copy.
		    	tempArrayList = new ArrayList<LineSchedule>();
		    	tempArrayList.addAll(LineScheduleParser.getLineSchedules());

		        if(tempArrayList != null)
		        {
		        	if(tempArrayList.size() != 0)
		        		iTotalCount = tempArrayList.size();
		        }

		        iStart = 0;
		        // Loads page 1, then moves iStart to 20, the start of page 2.
		        values.addAll(selectScheduleDetailResult(tempArrayList, iStart));
		        iStart += 20;
        
		        if(iTotalCount > 0)
		        {
		        	_resultListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		        	_resultListView.setVisibility(View.VISIBLE);
		        	_resultTextView.setVisibility(View.GONE);
	        
		        	_currentTextView.setText(Integer.toString(iCurrentPage));
			        // Same round-up as in onCreate. For example, 21 rows gives 2 pages.
			        if(iTotalCount % 20 > 0)
			        	iTotalPage = iTotalCount / 20 + 1;
			        else
			        	iTotalPage = iTotalCount / 20;
	
			        _totalTextView.setText(Integer.toString(iTotalPage));
	        
			        _currentTextView.setText(Integer.toString(iCurrentPage));
		        }
		        else
		        {
		        	_resultListView.setVisibility(View.GONE);
		        	_resultTextView.setVisibility(View.VISIBLE);
        	
		        	_currentTextView.setText("0");
		        	_totalTextView.setText("0");
		        }
        
		        // The adapter is notified only after values has been cleared and refilled, so the
		        // ListView never reads a half-built page.
		        m_lines_adapter.notifyDataSetChanged();
		        iScrollTo = 0;
		        _resultListView.setSelection(iScrollTo);
		        Log.v("Scrollling", String.valueOf(iScrollTo));        
			}
		});
    }  
    
    /**
     * Takes the hour between the 'T' and the first ':' and the minutes up to the next ':'. For
     * "1899-12-30T05:20:00+02:00", 'T' is at 10 and ':' at 13, giving "05". The rest,
     * "20:00+02:00", gives "20", so the result is "05:20". Input without a second ':' makes
     * substring throw.
     */
    private String getScheduleTime(String basicData)
    {
    	int iFirstToken = basicData.indexOf("T");
    	int iSecondToken = basicData.indexOf(":");
    	
    	String strHour = basicData.substring(iFirstToken + 1, iSecondToken);
    	String strFirstToken = basicData.substring(iSecondToken + 1, basicData.length());
    	
    	int iThirdToken = strFirstToken.indexOf(":");
    	String strMinutes = strFirstToken.substring(0, iThirdToken);

    	return strHour + ":" + strMinutes;
    }
    
    //-------------------------------------- List Adapter ----------------------------------//
    private class LinesAdapter extends ArrayAdapter<LineSchedule>
    {
    	public LinesAdapter(Context context, int textViewResourceId, ArrayList<LineSchedule> items)
    	{
    		super(context, textViewResourceId, items);
    	}

    	public View getView(int position, View convertView, ViewGroup parent)
    	{
    		// A recycled row view is reused. A new one is inflated only when the list passes none.
    		View v = convertView;

    		if(v == null)
    		{
    			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			v = vi.inflate(R.layout.found_lines_passes_row, null);
    		}

    		LineSchedule lineScheduleFileItem = getItem(position);

    		if(lineScheduleFileItem != null)
    		{
    			// Parity of the position within the page: odd rows get the first color and even
    			// rows the second, restarting on each page.
    			iDecide = position % 2;

    			String strDepTime = lineScheduleFileItem.getDepTime();
    			strDepTime = getScheduleTime(strDepTime);

    			String strStartDepTime = lineScheduleFileItem.getTravelStartDepTime();
    			strStartDepTime = getScheduleTime(strStartDepTime);

    			// These fields are overwritten for every row bound, so they only ever point to the
    			// last row drawn.
    			_scheduleTimeTextView = (TextView)v.findViewById(R.id.found_lines_passes_schedule);
    			_scheduleRowLinear = (LinearLayout)v.findViewById(R.id.found_lines_passes_row);

    			if(iDecide != 0)
            	{
    				_scheduleTimeTextView.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
    				_scheduleRowLinear.setBackgroundResource(R.color.LINE_FIRST_BACKGROUND_COLOR);
                }
            	else
            	{
            		_scheduleTimeTextView.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
            		_scheduleRowLinear.setBackgroundResource(R.color.LINE_SECOND_BACKGROUND_COLOR);
            	}

    			// A "*" marks rows whose departure time differs, to the minute, from the trip's
    			// start departure time.
    			if(strDepTime.equals(strStartDepTime))
    				_scheduleTimeTextView.setText(strDepTime);
    			else
    				_scheduleTimeTextView.setText(strDepTime + "*");
    		}

    		return v;
    	}
    }
    
	/**
	 * Looks up the tapped row on the current page and builds its route request on the UI thread. A
	 * worker then fetches the route places. If Back cancelled the dialog meanwhile, the worker
	 * only clears the flag and does not navigate. Otherwise it dismisses the dialog and opens
	 * FoundLinesRoutes.
	 */
	public void onDataListItemClick(int position)
	{
    	LineSchedule tmpItem = m_lines_adapter.getItem(position);
    	m_lines_adapter.notifyDataSetChanged();

		final String paramCompanyID = _strCompanyID;
		final String paramCompanyLineCode = _strCompanyLineCode;
		final String paramAlternateCode = tmpItem.getAlternateCode();
		final String paramDirection = tmpItem.getDirection();
		
		final String paramLineNumber = _strLineNumber;
		final String paramCompanyName = _strCompanyName;
		
		// The "TravelDate" extra holds only the row's "HH:mm" departure time.
		final String paramTravelDate = getScheduleTime(tmpItem.getDepTime());

		final String strAvailableAddress = getAvailableAddressForRoute(paramCompanyID, paramCompanyLineCode, paramAlternateCode, paramDirection);

		loadingDialog.show();
		new Thread(new Runnable(){
			public void run()	{
				try	{
					Thread.sleep(10);
					
					// Fills _placeData on this worker thread before any navigation.
					getRoute(strAvailableAddress);	
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The flag is read after getRoute returns, so a cancel at any time during the
				// fetch suppresses the route screen.
				if(bIsSearchStop)
					bIsSearchStop = false;
				else
				{
					runOnUiThread(new Runnable() {
						public void run()	{
							loadingDialog.dismiss();
							
							Intent intent = new Intent(FoundLinesPasses.this, FoundLinesRoutes.class);
							intent.putExtra("LineNumber", paramLineNumber);
							intent.putExtra("CompanyName", paramCompanyName);
							intent.putExtra("TravelDate", paramTravelDate);
							startActivity(intent);

							bIsSearchStop = false;
						}
					});
				}
			}
		}).start();	
	}
    
    /**
     * Prev recomputes iStart from the new page number as (iCurrentPage - 1) * 20. For example,
     * from page 3 it goes to page 2, shows rows 20 to 39 and leaves iStart at 40. Next loads the
     * slice at iStart and advances. Both buttons do the same work in each _bFirstSelect branch,
     * differing only in which slicer they call.
     */
    public void onClick(View v)
    {
        if(v==_prevNavigateImageView)
        {
            if(_bFirstSelect)
	        {
	            _nextNavigateImageView.setImageResource(R.drawable.navi_next_pressed);
	            iDecide = 0;
	
	            // The page number never drops below 1. Reaching page 1 switches the prev arrow to
	            // its resting image.
	            if(iCurrentPage>1)
	            	iCurrentPage--;
	            
	            _currentTextView.setText(Integer.toString(iCurrentPage));
	
	            iStart = iStart - 20;
	            
	            iStart = iCurrentPage * 20 - 20;
	
	            if(iStart < 0)
	            {
	                _prevNavigateImageView.setImageResource(R.drawable.navi_prev_normal);
	                iStart = iStart + 20;
	                iStart = 0;
	            }
	            else if(iStart == 0)
	            {
	                _prevNavigateImageView.setImageResource(R.drawable.navi_prev_normal);
	
	                values.clear();
	                values.addAll(selectOwnDetailResult(iStart));
	
	                m_lines_adapter.notifyDataSetChanged();
	
	                iStart = iStart + 20;
	            }
	            else
	            {
	                values.clear();
	                values.addAll(selectOwnDetailResult(iStart));
	
	                iStart = iStart + 20;
	
	                m_lines_adapter.notifyDataSetChanged();
	            }
	        }
	        else
	        {
	            _nextNavigateImageView.setImageResource(R.drawable.navi_next_pressed);
	            iDecide = 0;
	
	            if(iCurrentPage>1)
	            	iCurrentPage--;
	            
	            _currentTextView.setText(Integer.toString(iCurrentPage));
	
	            iStart = iStart - 20;
	            
	            iStart = iCurrentPage * 20 - 20;
	
	            if(iStart < 0)
	            {
	                _prevNavigateImageView.setImageResource(R.drawable.navi_prev_normal);
	                iStart = iStart + 20;
	                iStart = 0;
	            }
	            else if(iStart == 0)
	            {
	                _prevNavigateImageView.setImageResource(R.drawable.navi_prev_normal);
	
	                values.clear();
	                values.addAll(selectScheduleDetailResult(tempArrayList, iStart));
	
	                m_lines_adapter.notifyDataSetChanged();
	
	                iStart = iStart + 20;
	            }
	            else
	            {
	                values.clear();
	                values.addAll(selectScheduleDetailResult(tempArrayList, iStart));
	
	                iStart = iStart + 20;
	
	                m_lines_adapter.notifyDataSetChanged();
	            }
	        }
        }
        else if(v == _nextNavigateImageView)
        {
            // Next acts only while iStart is before the end. Its inner branch pulls iStart back on
            // the last page, so it still equals that page's start.
            if(iStart < iTotalCount)
            {
            	if(_bFirstSelect)
            	{
                    _prevNavigateImageView.setImageResource(R.drawable.navi_prev_pressed);
                    iDecide = 0;
                    values.clear();
                    values.addAll(selectOwnDetailResult(iStart));
    
                    if(iCurrentPage<iTotalPage)
                    	iCurrentPage++;
    
                    iStart = iStart + 20;
                    // At the last page iStart is moved back by 20 to the shown page's start, and
                    // the arrow shows its resting image. For example, with 45 rows, next from page
                    // 2 shows rows 40 to 44, sets iStart to 60 and then back to 40. A further
                    // press reloads the same page while the counter stays at 3.
                    if(iStart==iTotalCount || iStart>iTotalCount)
                    {
                        _nextNavigateImageView.setImageResource(R.drawable.navi_next_normal);
                        iStart = iStart - 20;
                    }
                    m_lines_adapter.notifyDataSetChanged();
                    _currentTextView.setText(Integer.toString(iCurrentPage));
            	}
            	else
            	{
            		_prevNavigateImageView.setImageResource(R.drawable.navi_prev_pressed);
                    iDecide = 0;
                    values.clear();
                    values.addAll(selectScheduleDetailResult(tempArrayList,iStart));
    
                    if(iCurrentPage<iTotalPage)
                    	iCurrentPage++;
    
                    iStart=iStart + 20;
                    if(iStart==iTotalCount || iStart>iTotalCount)
                    {
                        _nextNavigateImageView.setImageResource(R.drawable.navi_next_normal);
                        iStart = iStart - 20;
                    }
                    m_lines_adapter.notifyDataSetChanged();
                    _currentTextView.setText(Integer.toString(iCurrentPage));
                }
            }            
        }
    }
    
    //------------------------------- Build route request address -------------------------------//
	public String getAvailableAddressForRoute(String CompanyID, String CompanyLineCode, String AlternateCode, String Direction)
	{
		return "https://www.transit.example/OtobusimCoreApi/Engine.aspx?" + "LoginName=YOUR_LOGIN_NAME&Password=YOUR_PASSWORD&DeviceTID=" + Constants.DeviceTID + "&SoapAction=GetLinePlaces" +
				"&CompanyID=" + CompanyID + 
				"&CompanyLineCode=" + Utils.urlEncode(CompanyLineCode) + 
				"&AlternateCode=" + Utils.urlEncode(AlternateCode) + 
				"&Direction=" + Direction + "&LanguageID=" + Constants.LanguageID;
	}
	
    /**
     * Same SAX parsing steps as getSchedule but with LinePlaceParser as the handler. _placeData is
     * read from the parser's static getter even when parsing failed. It runs on the caller's
     * worker thread.
     */
    private void getRoute(String address) throws MalformedURLException, IOException
    {
    	try
		{
	    	SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		    SAXParser parser = parserFactory.newSAXParser();
		
		    XMLReader reader = parser.getXMLReader();
		    // Disable external entities; parsers that don't know these features are left as they are
		    try {
		    	reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    	reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    } catch (Exception ignored) {
		    }
		    URL url = new URL(address);
		
		    Log.v("TRANSIT.EXAMPLE", "URL is " + url.getHost() + url.getPath());
		
		    // Create the handler to handle each of the XML tags.
		    LinePlaceParser placeParser = new LinePlaceParser();
		    reader.setContentHandler(placeParser);
		
		    // Open the URL and parse the XML.
		    try (InputStream in = url.openStream()) {
		    	reader.parse(new InputSource(in));
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e("TRANSIT.EXAMPLE", "Exception caught while parsing xml: " + e.getClass());
		}
		
        //------------------------------- Get place list ---------------------
        _placeData = LinePlaceParser.getLinePlaces();
    }

    //------------------------------- Navigation menu -------------------------------//   
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();    
		menu.add(0, Constants.MENU_LINE_NUMBER, 0, R.string.main_menu_line_number).setShortcut('1', 'l').setIcon(R.drawable.menubylinename);
		menu.add(0, Constants.MENU_ORIGIN_DESTINATION, 1, R.string.main_menu_origin_destination).setShortcut('2', 'o').setIcon(R.drawable.menubyroute);
		menu.add(0, Constants.MENU_LINES_ADDRESS, 2, R.string.main_menu_line_address).setShortcut('3', 'a').setIcon(R.drawable.menubyplace);
		menu.add(0, Constants.MENU_PHONE_SERVICE, 3, R.string.main_menu_phone_service).setShortcut('4', 'p').setIcon(R.drawable.menucompanies);
		menu.add(0, Constants.MENU_SETTINGS, 4, R.string.main_menu_line_settings).setShortcut('5', 's').setIcon(R.drawable.settings);
		menu.add(0, Constants.MENU_USE_TERMS, 5, R.string.main_menu_use_terms).setShortcut('6', 't').setIcon(R.drawable.menuterms);
		
		return super.onPrepareOptionsMenu(menu);
	} 

	/**
	 * Each item opens its screen on top of this one. false is returned whichever item was chosen.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
	    {
	        case Constants.MENU_LINE_NUMBER:                       
	        	Intent intentLineNumber = new Intent(this, LineNumber.class);
				startActivity(intentLineNumber);
				break;
	
	        case Constants.MENU_ORIGIN_DESTINATION:
	            Intent intentOrigin = new Intent(this, OriginDestination.class);
				startActivity(intentOrigin);
				break;
	
	        case Constants.MENU_LINES_ADDRESS:                               
	            Intent intentAddress = new Intent(this, ByAddress.class);
				startActivity(intentAddress);
				break;
	
	        case Constants.MENU_PHONE_SERVICE:                               
	            Intent intentPhoneService = new Intent(this, PhoneServicesActivity.class);
				startActivity(intentPhoneService);
				break;
	
	        case Constants.MENU_SETTINGS:                               
	            Intent intentSettings = new Intent(this, Settings.class);
				startActivity(intentSettings);
				break;
	
	        case Constants.MENU_USE_TERMS:                               
	            Intent intentUseTerms = new Intent(this, UseTerms.class);
				startActivity(intentUseTerms);
				break;
	    }	    
	    return false;
	}
	
    //----------------------------------- Advertisement section -----------------------------------//
	private class DataWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return true;
		}
	}
}
