/*
 * Parses SAX events from a response of row elements into LineDirection objects holding start and
 * end place IDs and full names. The xml element creates a new list and each row a new object; text
 * is buffered from a start tag to its end tag, copied into the current object by tag name ignoring
 * case, and the object is appended when its row closes. The list is static, so all instances share
 * it and each parse that meets an xml element replaces it.
 */
package www.bus.co.il.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import www.bus.co.il.datastructure.LineDirection;

public class LineDirectionParser extends DefaultHandler {
	private boolean currentElement = false;
	private String currentValue = "";
	private StringBuilder currentValueSB = new StringBuilder();
	
	private LineDirection mThisLineDirection;
	
	public static ArrayList<LineDirection> LineDirections;

	public LineDirectionParser() {
		super();
	}
	public static ArrayList<LineDirection> getLineDirections(){
		return LineDirections;
	}
	
	/** This gets called everytime an element is found */
	@Override
	public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException {
		currentElement = true;
		// Emptying the buffer at every start tag drops whitespace gathered since the row opened,
		// so a field receives only its own characters.
		currentValueSB.delete(0, currentValueSB.length());
		if (localName.equalsIgnoreCase("xml")){
			LineDirections = new ArrayList<LineDirection>();
		} else if (localName.equalsIgnoreCase("row")){
			mThisLineDirection = new LineDirection();
		}
	}
	/** This gets called everytime an element ends. */
	@Override
	public void endElement(String uri, String localName, String qName)
		throws SAXException {
		currentElement = false;
		currentValue = currentValueSB.toString();
		/**  set value */
		if (localName.equalsIgnoreCase("StartPlaceID")){
			mThisLineDirection.setStartPlaceID(currentValue);
		} else if (localName.equalsIgnoreCase("StartPlaceFullName")){
			mThisLineDirection.setStartPlaceFullName(currentValue);
		} else if (localName.equalsIgnoreCase("EndPlaceID")){
			mThisLineDirection.setEndPlaceID(currentValue);
		} else if (localName.equalsIgnoreCase("EndPlaceFullName")){
			mThisLineDirection.setEndPlaceFullName(currentValue);
		} else if (localName.equalsIgnoreCase("row")){
			// Rows are appended at their close, after their child tags ended; tags not named above
			// are ignored, and a row lacking a field leaves that setter uncalled.
			LineDirections.add(mThisLineDirection);
		} 
		
		currentValueSB.delete(0, currentValueSB.length());
	}

	/** Called when parse characters in the element */
	@Override
	public void characters(char[] ch, int start, int length)
		throws SAXException {
		if (currentElement){
			// buffer the characters into current variable
			currentValueSB.append(new String(ch, start, length));
		}
	}
	

}
