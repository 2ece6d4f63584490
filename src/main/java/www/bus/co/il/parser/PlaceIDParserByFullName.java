/*
 * Reads one place match from an XML response through SAX. Each row start tag replaces the held
 * PlaceID with a new one, and the field end tags fill it from the text buffered since the last
 * start tag. After parsing, getPlaceIDData gives the values of the last row.
 */
package www.bus.co.il.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import www.bus.co.il.datastructure.PlaceID;

public class PlaceIDParserByFullName extends DefaultHandler{

	private boolean currentElement = false;
	private String currentValue = "";
	/**
	 * Per instance and null until a row starts; with several rows only the last one's record
	 * survives, since earlier ones are stored nowhere else.
	 */
	private PlaceID mPlaceID;
	private StringBuilder currentValueSB = new StringBuilder();

	public PlaceID getPlaceIDData() {
		return mPlaceID;
	}
	
	/** Called when tag starts **/
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
	
		currentElement = true;
		currentValueSB.delete(0, currentValueSB.length());

		if (localName.equalsIgnoreCase("row")) {
			/** Start */
			mPlaceID = new PlaceID();
		}
	
	}

	/** Called when tag closing **/
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		currentElement = false;
		currentValue = currentValueSB.toString();					

		/** set value */
		if (localName.equalsIgnoreCase("RowID"))
			mPlaceID.setRowID(currentValue);
		
		else if (localName.equalsIgnoreCase("ID"))
			mPlaceID.setPlaceID(currentValue);
		
		else if (localName.equalsIgnoreCase("Name"))
			mPlaceID.setPlaceName(currentValue);
		
		else if (localName.equalsIgnoreCase("FullName"))
			mPlaceID.setPlaceFullName(currentValue);
		
		else if (localName.equalsIgnoreCase("MatchLevel"))
			mPlaceID.setMatchLevel(currentValue);
	
		/** Clear current value */
		currentValueSB.delete(0, currentValueSB.length());
	}

	/** Called to get tag characters ( ex:bus xzy ... characters are xzy ) **/
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {			

		if (currentElement) {
			currentValueSB.append(new String( ch, start, length));
		}			
	}
}
