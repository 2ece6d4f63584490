/*
 * Builds a static list of LineNextBus objects from SAX events: the xml element starts a new list,
 * each row starts a new object, and the text of each known child tag is stored through the
 * matching setter when that tag ends, with the object appended when its row closes. Tag names
 * match ignoring case, and the list is shared by all instances, so a later parse replaces what
 * getLines returns.
 */
package www.bus.co.il.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import www.bus.co.il.datastructure.LineNextBus;

public class LineNextBusParser extends DefaultHandler {
	private boolean currentElement = false;
	private String currentValue = "";
	private StringBuilder currentValueSB = new StringBuilder();
	
	private LineNextBus mThisLine;
	
	public static ArrayList<LineNextBus> lines;

	public LineNextBusParser() {
		super();
	}
	public static ArrayList<LineNextBus> getLines(){
		return lines;
	}
	
	/** This gets called everytime an element is found */
	@Override
	public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException {
		currentElement = true;
		currentValueSB.delete(0, currentValueSB.length());
		if (localName.equalsIgnoreCase("xml")){
			lines = new ArrayList<LineNextBus>();
		} else if (localName.equalsIgnoreCase("row")){
			mThisLine = new LineNextBus();
		}
	}
	/** This gets called everytime an element ends. */
	@Override
	public void endElement(String uri, String localName, String qName)
		throws SAXException {
		currentElement = false;
		currentValue = currentValueSB.toString();
		
		/**  set value */
		if (localName.equalsIgnoreCase("RowID") || localName.equalsIgnoreCase("ID")){
			mThisLine.setRowID(currentValue);
		}  else if (localName.equalsIgnoreCase("CompanyID")){
			mThisLine.setCompanyID(currentValue);
		} else if (localName.equalsIgnoreCase("OperatingCompanyID")){
			mThisLine.setOperatingCompanyID(currentValue);
		} else if (localName.equalsIgnoreCase("LineCode")){
			// Only the line code is trimmed, so text read as ' 480 ' is stored as '480' while
			// every other field keeps its surrounding whitespace.
			mThisLine.setLineCode(currentValue.trim());
		}else if (localName.equalsIgnoreCase("LineName")){
			mThisLine.setLineName(currentValue);
		} else if (localName.equalsIgnoreCase("row")){
			lines.add(mThisLine);
		} else if (localName.equalsIgnoreCase("PlaceID")){
			mThisLine.setPlaceID(currentValue);
		}  else if (localName.equalsIgnoreCase("PlaceCode")){
			mThisLine.setPlaceCode(currentValue);
		} else if (localName.equalsIgnoreCase("DateTime")){
			mThisLine.setDateTime(currentValue);
		} else if (localName.equalsIgnoreCase("IsOnlineTime")){
			mThisLine.setIsOnlineTime(currentValue);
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
