/*
 * Collects LinePlace objects, one per row element, from SAX events into a static list that every
 * instance shares and that each xml element resets. Each child tag's text is buffered from its
 * start tag to its end tag and stored through the setter named after the tag, compared ignoring
 * case, and the row's end tag appends the finished object. Coordinates, times and indexes are
 * passed on as raw text without conversion.
 */
package www.bus.co.il.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import www.bus.co.il.datastructure.LinePlace;

public class LinePlaceParser extends DefaultHandler {
	private boolean currentElement = false;
	private String currentValue = "";
	private StringBuilder currentValueSB = new StringBuilder();
	
	private LinePlace mThisLinePlace;
	
	public static ArrayList<LinePlace> LinePlaces;

	public LinePlaceParser() {
		super();
	}
	public static ArrayList<LinePlace> getLinePlaces(){
		return LinePlaces;
	}
	
	/** This gets called everytime an element is found */
	@Override
	public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException {
		currentElement = true;
		// Emptying the buffer at each start tag discards whitespace gathered since the row opened,
		// so the first field of a row gets only its own text.
		currentValueSB.delete(0, currentValueSB.length());
		if (localName.equalsIgnoreCase("xml")){
			LinePlaces = new ArrayList<LinePlace>();
		} else if (localName.equalsIgnoreCase("row")){
			mThisLinePlace = new LinePlace();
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
			mThisLinePlace.setLineID(currentValue);
		}  else if (localName.equalsIgnoreCase("Index")){
			mThisLinePlace.setIndex(currentValue);
		} else if (localName.equalsIgnoreCase("PlaceID")){
			mThisLinePlace.setPlaceID(currentValue);
		} else if (localName.equalsIgnoreCase("DepTime")){
			mThisLinePlace.setDepTime(currentValue);
		}  else if (localName.equalsIgnoreCase("LinePlaceTypeID")){
			mThisLinePlace.setLinePlaceTypeID(currentValue);
		}  else if (localName.equalsIgnoreCase("Dock")){
			mThisLinePlace.setDock(currentValue);
		} else if (localName.equalsIgnoreCase("IsTimeCalculated")){
			mThisLinePlace.setIsTimeCalculated(currentValue);
		} else if (localName.equalsIgnoreCase("ParentPlaceID")){
			mThisLinePlace.setParentPlaceID(currentValue);
		} else if (localName.equalsIgnoreCase("UID")){
			mThisLinePlace.setUID(currentValue);
		} else if (localName.equalsIgnoreCase("StartPlaceUID")){
			mThisLinePlace.setStartPlaceUID(currentValue);
		} else if (localName.equalsIgnoreCase("EndPlaceUID")){
			mThisLinePlace.setEndPlaceUID(currentValue);
		}  else if (localName.equalsIgnoreCase("Direction")){
			mThisLinePlace.setDirection(currentValue);
		} else if (localName.equalsIgnoreCase("ParentPlaceName")){
			mThisLinePlace.setParentPlaceName(currentValue);
		} else if (localName.equalsIgnoreCase("PlaceName")){
			mThisLinePlace.setPlaceName(currentValue);
		}else if (localName.equalsIgnoreCase("X1")){
			// The coordinate pairs X1/Y1 and X2/Y2 are stored exactly as received; for example an
			// X1 element with text '12.5' sets X1 to that string, not a number.
			mThisLinePlace.setX1(currentValue);
		}  else if (localName.equalsIgnoreCase("Y1")){
			mThisLinePlace.setY1(currentValue);
		}  else if (localName.equalsIgnoreCase("X2")){
			mThisLinePlace.setX2(currentValue);
		}  else if (localName.equalsIgnoreCase("Y2")){
			mThisLinePlace.setY2(currentValue);
		}  else if (localName.equalsIgnoreCase("row")){
			// A row with no recognised child tags is still appended, holding an object whose
			// setters were never called.
			LinePlaces.add(mThisLinePlace);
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
