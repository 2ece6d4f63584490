/*
 * Holds helpers for request URLs and dates, plus a static singleton with a shared context. The
 * constructor stores its context and registers itself as the instance. getInstance builds one from
 * whatever context is stored, possibly null, and init swaps in the application context, so one of
 * them must run first.
 */
package www.bus.co.il.common;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	private static Context mContext;
	private static Utils mInstance;

	public Utils(Context aContext){
		mContext = aContext;

		mInstance = this;
	}

	public static Utils getInstance(){

		if (mInstance == null) {
			mInstance = new Utils(mContext);
		}

		return mInstance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
	}
	
	public String getAvailableAddressForKeyword(String PartialKeyword){
		// The one-argument encode uses the platform default charset, unlike urlEncode, which names
		// UTF-8; the URL is only built, not fetched.
		PartialKeyword = URLEncoder.encode(PartialKeyword);
		String ThirdPartyService_URL = Constants.CENTRAL_REMOTE_SERVER_ADDRESS;
		ThirdPartyService_URL += "LoginName="+Constants.LOGIN_NAME;
		ThirdPartyService_URL += "&Password="+Constants.LOGIN_PASSWORD;
		ThirdPartyService_URL += "&DeviceTID="+Constants.DeviceTID;
		ThirdPartyService_URL += "&SoapAction=GetPlacesAutoComplete";
		ThirdPartyService_URL += "&Text="+PartialKeyword;
		ThirdPartyService_URL += "&LanguageID="+Constants.LanguageID;
		return ThirdPartyService_URL;

	}
	
	public static String GetCurrentDate(){
		// Uses the default locale and time zone, giving two-digit day and month and a four-digit
		// year, slash-separated.
		SimpleDateFormat myDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date date = new Date(System.currentTimeMillis());
		return myDateFormat.format(date);
		
	}
	
	public static String urlEncode (String str) {
		String strNew = null;
		try {
			strNew = URLEncoder.encode (str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Null only if UTF-8 encoding is unsupported.
		return (strNew);
	}
	

}
