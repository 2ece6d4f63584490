/*
 * Parses a schedule XML response into a shared static list of LineSchedule records using SAX
 * callbacks. An xml start tag creates a new list and each row start tag a new record. Each of five
 * field end tags stores the text gathered since the last start tag, and the row end tag appends
 * the record.
 */
package www.bus.co.il.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import www.bus.co.il.datastructure.LineSchedule;

public class LineScheduleParser extends DefaultHandler{
			
					private boolean currentElement = false;
					private String currentValue = "";
					/**
					 * Reassigned at each xml start tag, so getLineSchedules returns the list from
					 * the latest parse while lists handed out earlier keep their old rows; before
					 * any parse it is null.
					 */
					public static ArrayList<LineSchedule> LineSchedules;
					private LineSchedule mThisLineSchedule;
					private StringBuilder currentValueSB = new StringBuilder();
				
					public static ArrayList<LineSchedule> getLineSchedules() {
						return LineSchedules;
					}
					
					/** Called when tag starts **/
					@Override
					public void startElement(String uri, String localName, String qName, Attributes attributes)
							throws SAXException {
					
						currentElement = true;
						currentValueSB.delete(0, currentValueSB.length());
				
						if (localName.equalsIgnoreCase("xml")) {
							LineSchedules = new ArrayList<LineSchedule>();
						} else if (localName.equalsIgnoreCase("row")) {
							/** Start */
							mThisLineSchedule = new LineSchedule();
						}
					
					}
				
					/** Called when tag closing **/
					@Override
					public void endElement(String uri, String localName, String qName)
							throws SAXException {
				
						currentElement = false;
						// Names are compared whole and without regard to case, so a
						// TravelStartDepTime tag never reaches the DepTime branch.
						currentValue = currentValueSB.toString();					
				
						/** set value */
						if (localName.equalsIgnoreCase("LineID"))
							mThisLineSchedule.setLineID(currentValue);
						
						else if (localName.equalsIgnoreCase("AlternateCode"))
							mThisLineSchedule.setAlternateCode(currentValue);
						
						else if (localName.equalsIgnoreCase("Direction"))
							mThisLineSchedule.setDirection(currentValue);
						
						else if (localName.equalsIgnoreCase("TravelStartDepTime"))
							mThisLineSchedule.setTravelStartDepTime(currentValue);
						
						else if (localName.equalsIgnoreCase("DepTime"))
							mThisLineSchedule.setDepTime(currentValue);
						
						/** ends add the item to the arrayList */
						else if (localName.equalsIgnoreCase("row"))
							LineSchedules.add(mThisLineSchedule);
					
						/** Clear current value */
						currentValueSB.delete(0, currentValueSB.length());
					}
				
					/** Called to get tag characters ( ex:bus xzy ... characters are xzy ) **/
					@Override
					public void characters(char[] ch, int start, int length) throws SAXException {			
				
						// Only text inside the most recently opened element is kept, and chunks
						// from repeated calls are concatenated.
						if (currentElement) {
							currentValueSB.append(new String( ch, start, length));
						}			
					}
				}
