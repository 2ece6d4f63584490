/*
 * Holds app-wide settings: fixed server addresses, request credentials and menu indices, plus
 * mutable statics such as the device ID, language and current coordinates that request builders
 * read and other code may overwrite at run time.
 */
package www.bus.co.il.common;

import android.content.Context;

public class Constants {
	/**
	 * Ends in "?", so request builders append the first parameter directly and join each later one
	 * with "&".
	 */
	public static final String CENTRAL_REMOTE_SERVER_ADDRESS="https://www.transit.example/OtobusimCoreApi/Engine.aspx?";
	public static final String ICON_REMOTE_SERVER_ADDRESS="https://www.transit.example/otobusimmvc/Content/CompanyIcons/";
	
	/**
	 * GetPlaceIDByFullName.getPlaceID returns this text instead of an ID on any failure, so
	 * callers must compare results against it.
	 */
	public static final String ConnectionError="Connection Error";
	public static final String GET_LINE_NEXT_STOP_PLACE="";
	
	public static final int BACKGROUND_TIME_DURATION=1000;
	
	//Advertisement
	public static final String ADVERTISEMENT_REMOTE_SERVER_ADDRESS="https://www.transit.example/otobusim/banners/MobileAppAd.asp?";
	
	
	public static final String LOGIN_NAME = "YOUR_LOGIN_NAME";
	public static final String LOGIN_PASSWORD = "YOUR_LOGIN_PASSWORD";
	public static String DeviceTID="";
	public static String CentralPhoneNumber = "1-900-000000";
	public static String LanguageID="20";
	
	public static int TransportationTypes = 4;
	/**
	 * Mutable: GetLocationService's handler replaces both coordinates with the latest fix or with
	 * its own default pair.
	 */
	public static String MyCurrentLatitude = "32.0791435241699";
	public static String MyCurrentLongitude = "34.802375793457";
	
	public static Context appContext = null;
	
	public static final int SCHEDULE_TIME_NUMBER = 20;
	
	public static final int MENU_LINE_NUMBER = 0;
	public static final int MENU_ORIGIN_DESTINATION = 1;
	public static final int MENU_LINES_ADDRESS = 2;
	public static final int MENU_PHONE_SERVICE = 3;
	public static final int MENU_SETTINGS = 4;
	public static final int MENU_USE_TERMS = 5;

	
}
