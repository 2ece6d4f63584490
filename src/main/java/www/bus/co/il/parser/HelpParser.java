package www.bus.co.il.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps the text of the root "xml" element in a static field. The last parse by any instance wins,
 * and gethelp returns null before the first parse.
 */
public class HelpParser extends DefaultHandler {
	private boolean currentElement = false;
	private String currentValue = "";
	private StringBuilder currentValueSB = new StringBuilder();
	
	public static String mHelp;

	public HelpParser() {
		super();
	}
	public String gethelp(){
		return mHelp;
	}
	
	/** This gets called everytime an element is found */
	@Override
	public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException {
		currentElement = true;
	}
	/** This gets called everytime an element ends. */
	@Override
	public void endElement(String uri, String localName, String qName)
		throws SAXException {
		currentElement = false;
		currentValue = currentValueSB.toString();
		
		/** set value */
		if (localName.equalsIgnoreCase("xml")){
			// The buffer is cleared at every end tag, and collection stops until the next start
			// tag. So this holds the full text only when the root has no child elements; otherwise
			// it becomes "".
			mHelp = currentValue;
		}
		
		currentValueSB.delete(0, currentValueSB.length());
	}

	/** Called when parse characters in the element */
	@Override
	public void characters(char[] ch, int start, int length)
		throws SAXException {
		if (currentElement) {
			// buffer the characters into current variable
			currentValueSB.append(new String(ch, start, length));
		}
	}
}
