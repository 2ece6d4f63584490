/*
 * Shows on a map the next stop of the bus line named by the "LineID" intent extra, refreshed every
 * 20 seconds while the device position changes. A timer posts refresh to the UI thread; refresh
 * compares the position in Constants with the last one sent, and if it moved, a worker thread
 * calls getNextStop and then getNextStopPositions, in that order, because the first sets
 * nextStopPlaceID for the second. The UI thread then centres and zooms the map and replaces its
 * overlays with a SitesOverlay marker and a MyLocationOverlay. SitesOverlay reads and writes the
 * shared coordinate string fields, and its draw also draws lines between the entries of the static
 * mapValues list.
 */
package www.bus.co.il;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import www.bus.co.il.common.Constants;
import www.bus.co.il.common.MyLocation;
import www.bus.co.il.datastructure.MapLinePlace;
import www.bus.co.il.datastructure.PlacePosition;
import www.bus.co.il.parser.NextStopParser;
import www.bus.co.il.parser.PlacePositionParser;

public class DrivingModeMapPosition extends MapActivity {

    /**
     * Static, so shared by every instance of this screen; the overlay's draw reads it to draw line
     * segments.
     */
    static ArrayList<MapLinePlace> mapValues = new ArrayList<MapLinePlace>();
    private MapView mMapView = null;
    public MapController mapController = null;
    private MyLocationOverlay overlay=null;
    private Timer nextStopTimer = null;
    /**
     * Used in this file only to build a log tag in SitesOverlay.
     */
    int markercount = 0;
    private MyLocation ML = new MyLocation();
    ArrayList<PlacePosition> ppositions = new ArrayList<PlacePosition>();
    /**
     * Coordinate strings shared by refresh and SitesOverlay; while mLatitude2 is empty, the
     * overlay adds no marker.
     */
    private String mLatitude1="", mLongitude1="", mLatitude2="", mLongitude2="";
    /**
     * Last position sent to the service; because it starts at "0.0", the first refresh fetches
     * only if the position in Constants differs from that text.
     */
    private String myOldLatitude = "0.0", myOldLongitude= "0.0";
    /**
     * Written by getNextStop and passed by refresh to getNextStopPositions.
     */
    public String nextStopPlaceID = "";
    public String strLineID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mapview); 

        strLineID = getIntent().getStringExtra("LineID");
        
        if (nextStopTimer == null) 
        {
        	
        	nextStopTimer = new Timer();
        	// The first run comes 50 ms after creation, then one every 20000 ms; the timer thread
        	// only posts refresh to the UI thread, which fetches on a worker thread and does the
        	// map work back on the UI thread.
        	nextStopTimer.scheduleAtFixedRate(new onGetNextStopTimerTask(), 50, 20000);
        }   
        

    }

    @Override
    protected void onDestroy()
    {
        // The timer thread would keep refreshing this screen after it is gone.
        nextStopTimer.cancel();
        super.onDestroy();
    }
    
	/**
	 * Requests GetPlacesPositions for the given place IDs and the last sent position, parses the
	 * reply with PlacePositionParser, then takes the result from that parser's static
	 * getPositions. On any exception it returns false and leaves ppositions as it was; the
	 * parameter hides the field of the same name.
	 */
	public boolean getNextStopPositions(
			String nextStopPlaceID)
	{
		boolean ret = false;

		String strAvailableAddress = "https://transit-service.example/OtobusimCoreApi/Engine.aspx?LoginName=YOUR_LOGIN_NAME&Password=YOUR_PASSWORD&DeviceTID="
				+ Constants.DeviceTID + "&SoapAction=GetPlacesPositions&PlaceIDs="
				+ nextStopPlaceID + "&X=" + myOldLongitude + "&Y="
				+ myOldLatitude;
		
		PlacePositionParser myXmlHandler = new PlacePositionParser();
		SAXParserFactory spf;
		try {
			spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			URL sourceUrl = new URL(strAvailableAddress);
			// The query string carries the credentials, so only host and path are logged
			Log.v("TRANSIT_APP", "URL is " + sourceUrl.getHost() + sourceUrl.getPath());

			xr.setContentHandler(myXmlHandler);

			try (InputStream in = sourceUrl.openStream()) {
				xr.parse(new InputSource(in));
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TRANSIT_APP",
					"Exception caught while parsing xml: "
							+ String.valueOf(e.getClass()));
			return ret;
		}
	

		ppositions = PlacePositionParser.getPositions();
		
		// The result reflects only whether an ID was passed, not whether any position came back;
		// refresh checks ppositions.isEmpty() instead.
		if(nextStopPlaceID != null && nextStopPlaceID.length() > 0)
		{
			ret = true;
		}

		return ret;
	}
	
	/**
	 * Same request-and-parse steps as getNextStopPositions, with GetLineNextStopPlace and the line
	 * ID; it returns true only when the parser yields a non-empty place ID, and on an exception
	 * nextStopPlaceID keeps its previous value.
	 */
	public boolean getNextStop()
	{
		boolean ret = false;

		String strAvailableAddress = "https://transit-service.example/OtobusimCoreApi/Engine.aspx?LoginName=YOUR_LOGIN_NAME&Password=YOUR_PASSWORD&DeviceTID="
				+ Constants.DeviceTID + "&SoapAction=GetLineNextStopPlace&LineID="
				+ strLineID + "&X=" + myOldLongitude + "&Y="
				+ myOldLatitude;
		
		NextStopParser myXmlHandler = new NextStopParser();
		SAXParserFactory spf;
		try {
			spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			URL sourceUrl = new URL(strAvailableAddress);
			// The query string carries the credentials, so only host and path are logged
			Log.v("TRANSIT_APP", "URL is " + sourceUrl.getHost() + sourceUrl.getPath());

			xr.setContentHandler(myXmlHandler);

			try (InputStream in = sourceUrl.openStream()) {
				xr.parse(new InputSource(in));
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TRANSIT_APP",
					"Exception caught while parsing xml: "
							+ String.valueOf(e.getClass()));
			return ret;
		}
	

		// This sets the field that refresh then passes to getNextStopPositions.
		nextStopPlaceID = myXmlHandler.getNextStopPlaceID();
		
		if(nextStopPlaceID != null && nextStopPlaceID.length() > 0)
		{
			ret = true;
		}

		return ret;		
	}
    
    
    /**
     * MapActivity requires this; false reports that no route is shown.
     */
    protected boolean isRouteDisplayed() 
    {
      return(false);
    }
	  
    /**
     * Converts degrees to the integer microdegrees GeoPoint takes, truncating toward zero: 31.5
     * gives 31500000.
     */
    private GeoPoint getPoint(double lat, double lon) 
    {
      return(new GeoPoint((int) (lat * 1000000.0),(int) (lon * 1000000.0)));
    }

    /**
     * Holds at most one marker, at the midpoint of (mLatitude1, mLongitude1) and (mLatitude2,
     * mLongitude2), and draws the mapValues line segments under it.
     */
    private class SitesOverlay extends ItemizedOverlay<OverlayItem> 
    {
      private List<OverlayItem> items = new ArrayList<OverlayItem>();

      public SitesOverlay(Drawable marker) 
      {
        super(marker);
        // Anchors the marker so its bottom centre sits on the point.
        boundCenterBottom(marker);
    	String title="Next Stop";
        Log.v("M"+markercount,"Lat1="+mLatitude1+" Lat2="+mLatitude2+" Lon1="+mLongitude1+" Lon2="+mLongitude2);
        if(!mLatitude2.equals(""))
        {
        	// refresh sets both ends to the same stop, so the midpoint is the stop itself: (31.5 +
        	// 31.5) / 2 = 31.5.
        	items.add(new OverlayItem(getPoint((Double.parseDouble(mLatitude1)+Double.parseDouble(mLatitude2))/2,(Double.parseDouble(mLongitude1)+Double.parseDouble(mLongitude2))/2), "UN",title));
        }

        // Must follow filling items; ItemizedOverlay then reads each item through createItem for
        // indexes below size().
        populate();        
      }
	  
      @Override
      protected OverlayItem createItem(int i) 
      {
        return(items.get(i));
      }
      /**
       * Entry i's Lat1/Lon1 is joined to entry i+1's Lat2/Lon2, so three entries give two lines.
       * This also overwrites the shared coordinate fields.
       */
      @Override
      public void draw(Canvas canvas, MapView mapView,boolean shadow) 
      {
        // Draws a line between each pair of consecutive stored map places
        for(int i=0;i<DrivingModeMapPosition.mapValues.size();i++){

              if(i<DrivingModeMapPosition.mapValues.size()-1)
              {
            	mLatitude1= DrivingModeMapPosition.mapValues.get(i).getLat1();
              	mLatitude2= DrivingModeMapPosition.mapValues.get(i+1).getLat2();
              		
          	    mLongitude1= DrivingModeMapPosition.mapValues.get(i).getLon1();
              	mLongitude2= DrivingModeMapPosition.mapValues.get(i+1).getLon2();
              	DrivingModeMapPosition.mapValues.get(i).getPlaceName();
              	GeoPoint gp1 = getPoint(Double.parseDouble(mLatitude1),Double.parseDouble(mLongitude1));
              	GeoPoint gp2 = getPoint(Double.parseDouble(mLatitude2),Double.parseDouble(mLongitude2));
              	Projection projection = mapView.getProjection();
              	Paint paint; 
              	Point point = new Point();
              	projection.toPixels(gp1, point);
      			paint = new Paint();
  	  			paint.setColor(getResources().getColor(R.color.RED_COLOR));

              	Point next = new Point();
              	projection.toPixels(gp2, next);
              	paint.setStrokeWidth(5);
              	// Comes after setColor because setColor also sets alpha; the red is drawn about
              	// half transparent.
              	paint.setAlpha(120);
  	  			canvas.drawLine(point.x, point.y, next.x, next.y, paint);
              }
        }
        // Called last so the markers are drawn over the lines.
        super.draw(canvas, mapView, shadow);
      }  

      @Override
      protected boolean onTap(int i) 
      {
        // Shows the item's snippet, "Next Stop"; returning true marks the tap as handled.
        Toast.makeText(DrivingModeMapPosition.this,items.get(i).getSnippet(),
        Toast.LENGTH_SHORT).show();
        return(true);
      }
      
      public int size() 
      {
        return (items.size());
      }
    }
    
	/**
	 * Runs on the UI thread but only starts network work when the position in Constants has
	 * changed since the last fetch.
	 */
	Runnable refresh = new Runnable() {

		public void run() 
		{
			Log.v("lat long","lat="+mLatitude1+" long="+mLongitude1);
			if(!myOldLatitude.equals(Constants.MyCurrentLatitude) || !myOldLongitude.equals(Constants.MyCurrentLongitude))
			{
				// Saved before the fetch, so a failed fetch is not repeated until the position
				// changes again.
				myOldLatitude = Constants.MyCurrentLatitude;
				myOldLongitude= Constants.MyCurrentLongitude;
				// The fetches run on a worker thread; the map is updated back on the UI thread.
				new Thread(new Runnable() {
					public void run() {
						boolean ret = getNextStop();
						if(ret)
						{
							// Reset so that if getNextStopPositions fails, the list stays empty
							// and the UI step below returns without touching the map.
							ppositions = new ArrayList<PlacePosition>();
							getNextStopPositions(nextStopPlaceID);
							runOnUiThread(new Runnable() {
								public void run() {
									mMapView = (MapView) findViewById(R.id.map);
					
									if(ppositions.isEmpty())
									{
										return;
									}
					
									// Both ends get the first position, so the centre and the
									// marker fall exactly on it.
									mLatitude1= ppositions.get(0).getLatitude();
									mLatitude2= ppositions.get(0).getLatitude();
									mLongitude1 = ppositions.get(0).getLongitude();
									mLongitude2 = ppositions.get(0).getLongitude();
	
									if(!mLatitude1.equals("") || !mLongitude1.equals(""))
									{
										mMapView.getController().setCenter(getPoint((Double.parseDouble(mLatitude1)+Double.parseDouble(mLatitude2))/2,(Double.parseDouble(mLongitude1)+Double.parseDouble(mLongitude2))/2));
										int MaxZoom=mMapView.getMaxZoomLevel() ;
										// Two levels below the maximum: a maximum of 21 gives 19.
										int InitZoom=MaxZoom-2;
										mMapView.getController().setZoom(InitZoom);
										mMapView.setBuiltInZoomControls(true);
		        	  
									    Drawable marker=getResources().getDrawable(R.drawable.icon43);
							        	// The marker gets bounds from its own size before the
							        	// overlay anchors it.
							        	marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
							        	mMapView.removeAllViews();
							        	// The overlays are not views: clear them, or each refresh adds a marker.
							        	mMapView.getOverlays().clear();
							        	mMapView.getOverlays().add(new SitesOverlay(marker));
				            
								        // Added after SitesOverlay, so it is drawn above it, since
								        // overlays are drawn in list order.
								        overlay=new MyLocationOverlay(DrivingModeMapPosition.this, mMapView);
								       mMapView.getOverlays().add(overlay);
									}
								}
							});
						}
					}
				}).start();
			}
		}
	};

	/**
	 * Runs before each display of the menu, so clearing first keeps the items from piling up.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		menu.clear();

		// onOptionsItemSelected matches these IDs against the Constants.MENU_* values, so the two
		// sets of numbers must agree.
		final int MENU_LINE_NUMBER_ID = 0;
		final int MENU_ORIGIN_DESTINATION_ID = 1;
		final int MENU_LINE_ADDRESS_ID = 2;
		final int MENU_PHONE_SERVICE_ID = 3;
		final int MENU_SETTINGS_ID = 4;
		final int MENU_USE_TERMS = 5;
		
		menu.add(0, MENU_LINE_NUMBER_ID, 0, R.string.main_menu_line_number).setShortcut('1', 'l').setIcon(R.drawable.menubylinename);
		menu.add(0, MENU_ORIGIN_DESTINATION_ID, 1, R.string.main_menu_origin_destination).setShortcut('2', 'o').setIcon(R.drawable.menubyroute);
		menu.add(0, MENU_LINE_ADDRESS_ID, 2, R.string.main_menu_line_address).setShortcut('3', 'a').setIcon(R.drawable.menubyplace);
		menu.add(0, MENU_PHONE_SERVICE_ID, 3, R.string.main_menu_phone_service).setShortcut('4', 'p').setIcon(R.drawable.menucompanies);
		menu.add(0, MENU_SETTINGS_ID, 4, R.string.main_menu_line_settings).setShortcut('5', 's').setIcon(R.drawable.settings);
		menu.add(0, MENU_USE_TERMS, 5, R.string.main_menu_use_terms).setShortcut('6', 't').setIcon(R.drawable.menuterms);

        return (super.onPrepareOptionsMenu(menu));
	}

	/**
	 * Each known item opens its own screen on top of this one; unknown IDs do nothing, and false
	 * is returned in every case.
	 */
	public boolean onOptionsItemSelected(MenuItem item)//Menu Button Click
	{
		switch (item.getItemId())
		{
			case Constants.MENU_LINE_NUMBER:
				{
					
					Intent intentLineNumber = new Intent(DrivingModeMapPosition.this,LineNumber.class);
					startActivity(intentLineNumber);
					
				}
				break;
				
			case Constants.MENU_ORIGIN_DESTINATION:
				{
					 
					Intent intentOrigin = new Intent(DrivingModeMapPosition.this,OriginDestination.class);
					startActivity(intentOrigin);
					
				}
				break;
			case Constants.MENU_LINES_ADDRESS:
				{
					 
					Intent intentAddress = new Intent(DrivingModeMapPosition.this,ByAddress.class);
					startActivity(intentAddress);
					
				}
				break;
			case Constants.MENU_PHONE_SERVICE:
				{
					 
					Intent intentPhoneService = new Intent(DrivingModeMapPosition.this,PhoneServicesActivity.class);
					startActivity(intentPhoneService);
					
				}
				break;
				
			case Constants.MENU_SETTINGS:
				{
					 
					Intent intentSettings = new Intent(DrivingModeMapPosition.this,Settings.class);
					startActivity(intentSettings);
					
				}
				break;
			case Constants.MENU_USE_TERMS:
				{
					 
					Intent intentUseTerms = new Intent(DrivingModeMapPosition.this,UseTerms.class);
					startActivity(intentUseTerms);
					
				}
				break;				
			default:
				{
				}
		}
		
		return false;
	}
		
    /**
     * Runs on the Timer's thread and only posts refresh to the UI thread, so no map or view work
     * happens here.
     */
    public class onGetNextStopTimerTask extends TimerTask 
    {
    	public void run() 
    	{
    		runOnUiThread(refresh);
    	}
    }
}
