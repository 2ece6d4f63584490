/*
 * Turns an XML response of row elements into a static list of Line objects, one per row, carrying
 * IDs, code, name, operator and start and end places. startElement creates the list or a new Line
 * and empties the buffer, characters collects text only while a tag is open, and endElement routes
 * the buffered text to a setter chosen by tag name, ignoring case, then empties the buffer. All
 * instances share the list, and getLines returns the one from the latest parse that met an xml
 * element.
 */
package www.bus.co.il.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import www.bus.co.il.datastructure.Line;

public class LineParser extends DefaultHandler {
	private boolean currentElement = false;
	private String currentValue = "";
	private StringBuilder currentValueSB = new StringBuilder();
	
	private Line mThisLine;
	
	public static ArrayList<Line> lines;

	public LineParser() {
		super();
	}
	public static ArrayList<Line> getLines(){
		return lines;
	}
	
	/** This gets called everytime an element is found */
	@Override
	public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException {
		currentElement = true;
		currentValueSB.delete(0, currentValueSB.length());
		if (localName.equalsIgnoreCase("xml")){
			lines = new ArrayList<Line>();
		} else if (localName.equalsIgnoreCase("row")){
			mThisLine = new Line();
		}
	}
	/** This gets called everytime an element ends. */
	@Override
	public void endElement(String uri, String localName, String qName)
		throws SAXException {
		currentElement = false;
		currentValue = currentValueSB.toString();
		
		/**  set value */
		if (localName.equalsIgnoreCase("RowID")){
			// For a row holding RowID 7 and Name A, the RowID end tag stores 7, the Name end tag
			// stores A, and the row end tag appends that Line; because case is ignored, ROWID
			// matches as well.
			mThisLine.setRowID(currentValue);
		}  else if (localName.equalsIgnoreCase("CompanyID")){
			mThisLine.setCompanyID(currentValue);
		} else if (localName.equalsIgnoreCase("OperatingCompanyID")){
			mThisLine.setOperatingCompanyID(currentValue);
		} else if (localName.equalsIgnoreCase("Code")){
			mThisLine.setCode(currentValue);
		} else if (localName.equalsIgnoreCase("Name")){
			mThisLine.setName(currentValue);
		} else if (localName.equalsIgnoreCase("row")){
			lines.add(mThisLine);
		} else if (localName.equalsIgnoreCase("OperatingCompanyName")){
			mThisLine.setOperatingCompanyName(currentValue);
		}  else if (localName.equalsIgnoreCase("StartPlaceID")){
			mThisLine.setStartPlaceID(currentValue);
		}  else if (localName.equalsIgnoreCase("StartPlaceName")){
			mThisLine.setStartPlaceName(currentValue);
		}  else if (localName.equalsIgnoreCase("EndPlaceID")){
			mThisLine.setEndPlaceID(currentValue);
		} else if (localName.equalsIgnoreCase("EndPlaceName")){
			mThisLine.setEndPlaceName(currentValue);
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
