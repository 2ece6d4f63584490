package www.bus.co.il.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import www.bus.co.il.datastructure.LineID;

/**
 * Same one-object-per-row scheme as the other parsers, but the list is an instance field, so each
 * parser keeps its own result. getLineIDs returns null if no "xml" element was seen.
 */
public class LineIDParser extends DefaultHandler {
	private boolean currentElement = false;
	private String currentValue = "";
	private StringBuilder currentValueSB = new StringBuilder();
	
	private LineID mLineID;
	
	public ArrayList<LineID> LineIDs;

	public LineIDParser() {
		super();
	}
	public ArrayList<LineID> getLineIDs(){
		return LineIDs;
	}
	
	/** This gets called everytime an element is found */
	@Override
	public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException {
		currentElement = true;
		currentValueSB.delete(0, currentValueSB.length());
		// Names are matched on localName, ignoring case. SAX may leave localName empty when
		// namespace processing is off, and then no branch here matches.
		if (localName.equalsIgnoreCase("xml")){
			LineIDs = new ArrayList<LineID>();
		} else if (localName.equalsIgnoreCase("row")){
			mLineID = new LineID();
		}
	}
	/** This gets called everytime an element ends. */
	@Override
	public void endElement(String uri, String localName, String qName)
		throws SAXException {
		currentElement = false;
		currentValue = currentValueSB.toString();
		
		/**  set value */
		if (localName.equalsIgnoreCase("LineID")){
			// An element missing from a row leaves its setter uncalled. An empty element gives "",
			// because the buffer was cleared at its start tag.
			mLineID.setLineID(currentValue);
		}  else if (localName.equalsIgnoreCase("AlternateCode")){
			mLineID.setAlternateCode(currentValue);
		} else if (localName.equalsIgnoreCase("Direction")){
			mLineID.setDirection(currentValue);
		} else if (localName.equalsIgnoreCase("StartPlaceID")){
			mLineID.setStartPlaceID(currentValue);
		} else if (localName.equalsIgnoreCase("StartPlaceFullName")){
			mLineID.setStartPlaceFullName(currentValue);
		}  else if (localName.equalsIgnoreCase("EndPlaceID")){
			mLineID.setEndPlaceID(currentValue);
		} else if (localName.equalsIgnoreCase("EndPlaceFullName")){
			mLineID.setEndPlaceFullName(currentValue);
		} else if (localName.equalsIgnoreCase("row")){
			LineIDs.add(mLineID);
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
