/*
 * Resolves a place's full name to its ID by building a GetPlacesByFullName request URL, streaming
 * the XML reply through a SAX parse with PlaceIDParserByFullName, and returning the ID held by the
 * parsed PlaceID. The parsed object is kept in the static mPlaceIDData so getPlaceName can later
 * return the matching full name. Any failure returns Constants.ConnectionError and leaves that
 * field as it was.
 */
package www.bus.co.il.common;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import www.bus.co.il.datastructure.PlaceID;
import www.bus.co.il.parser.PlaceIDParserByFullName;

public class GetPlaceIDByFullName {

	public static PlaceID mPlaceIDData = null;
	public static String getPlaceID(String FullName) throws MalformedURLException, IOException{
		
		PlaceIDParserByFullName placeIDParser=null;
		
		// Encoded as UTF-8 form data, so a name such as "Main St" is sent as S=Main+St.
		FullName=Utils.urlEncode(FullName);
		
		String ThirdPartyService_URL = Constants.CENTRAL_REMOTE_SERVER_ADDRESS;
		ThirdPartyService_URL+="LoginName="+Constants.LOGIN_NAME;
		ThirdPartyService_URL+="&Password="+Constants.LOGIN_PASSWORD;
		ThirdPartyService_URL+="&DeviceTID="+Constants.DeviceTID;
		ThirdPartyService_URL+="&SoapAction=GetPlacesByFullName";
		ThirdPartyService_URL+="&LanguageID=" + Constants.LanguageID;
		ThirdPartyService_URL+="&S="+FullName;
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities from the downloaded XML, where the parser allows it
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) { }
			URL sourceUrl = new URL(ThirdPartyService_URL);
			Log.v("BUS.CO.IL", "URL is " + sourceUrl.toString());
			placeIDParser = new PlaceIDParserByFullName();
			xr.setContentHandler(placeIDParser);
			try (InputStream in = sourceUrl.openStream()) {
				xr.parse(new InputSource(in));
			}
		} catch (Exception e) { 
			e.printStackTrace();
			Log.e("BUS.CO.IL", "Exception caught while parsing xml: " + e.getClass());
			// Callers get the sentinel text rather than an exception, and mPlaceIDData keeps the
			// result of the last successful call.
			return Constants.ConnectionError;
		}
		
		// Reached only after an exception-free parse, so placeIDParser is non-null here.
		mPlaceIDData = placeIDParser.getPlaceIDData();
		return mPlaceIDData.getPlaceID();
	}
	
	public static String getPlaceName(){
		if(mPlaceIDData!=null){
			return mPlaceIDData.getPlaceFullName();
		}else{
			// Empty until a lookup has succeeded.
			return "";
		}
	}


	}
