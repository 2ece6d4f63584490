/*
 * Extracts a single place ID from an XML response with SAX: text is buffered between each start
 * tag and the next end tag, and every PlaceID end tag copies that text into a static field read
 * through getNextStopPlaceID.
 */
package www.bus.co.il.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NextStopParser extends DefaultHandler {
		
					private boolean currentElement = false;
					private String currentValue = "";
					/**
					 * Never reset when a parse begins, so with several PlaceID elements the last
					 * one wins, and with none the value from an earlier parse, or null, remains.
					 */
					public static String nextStopPlaceID;
					private StringBuilder currentValueSB = new StringBuilder();
					
					public String getNextStopPlaceID() {
						return nextStopPlaceID;
					}

					@Override
					public void startElement(String uri, String localName, String qName, Attributes attributes)
							throws SAXException {
					
						currentElement = true;
						currentValueSB.delete(0, currentValueSB.length());
					
					}
				
					@Override
					public void endElement(String uri, String localName, String qName)
							throws SAXException {
				
						currentElement = false;
						currentValue = currentValueSB.toString();					
				
						/** set value */
						if (localName.equalsIgnoreCase("PlaceID"))
						{
							nextStopPlaceID = currentValue;
						}
					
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
