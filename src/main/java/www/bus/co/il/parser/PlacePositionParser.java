package www.bus.co.il.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import www.bus.co.il.datastructure.PlacePosition;

//SAX Parser get the values and parse the xml file
public class PlacePositionParser extends DefaultHandler{

									private boolean currentElement = false;
									private String currentValue = "";
									/**
									 * Static and shared by all instances. It is set to a new list
									 * only when an <xml> element starts.
									 */
									public static ArrayList<PlacePosition> places;
									private PlacePosition placePosition;
									private StringBuilder currentValueSB = new StringBuilder();
								
									public static ArrayList<PlacePosition> getPositions() {
										return places;
									}
									
									/** Called when tag starts **/
									@Override
									public void startElement(String uri, String localName, String qName, Attributes attributes)
											throws SAXException {
									
										// The buffer is cleared at start and end tags, so text
										// after a parent's start tag stays out of its first child.
										currentElement = true;
										currentValueSB.delete(0, currentValueSB.length());
								
										if (localName.equalsIgnoreCase("xml")) {
											places = new ArrayList<PlacePosition>();
											System.out.println("xml");
										} else if (localName.equalsIgnoreCase("row")) {
											/** Start */
											placePosition = new PlacePosition();
										}
									
									}
								
									/** Called when tag closing **/
									@Override
									public void endElement(String uri, String localName, String qName)
											throws SAXException {
							
										currentElement = false;
										currentValue = currentValueSB.toString();					
								
										/** set value */
										if (localName.equalsIgnoreCase("ID"))
											placePosition.setId(currentValue.replace('\n',' ').trim()); //remove unused spaces...
										
										else if (localName.equalsIgnoreCase("X1"))
										{
											placePosition.setLongitude(currentValue);
											System.out.println("latitude is:" + placePosition.getLongitude());
										}
										
										else if (localName.equalsIgnoreCase("Y1"))
										{
											placePosition.setLatitude(currentValue);
											System.out.println("longitude is:" + placePosition.getLatitude());
										}
										
										else if (localName.equalsIgnoreCase("Y1"))
										{
											placePosition.setLatitude(currentValue);
											System.out.println("longitude is:" + placePosition.getLongitude());
										}
										
										/** ends add the item to the arrayList */
										if (localName.equalsIgnoreCase("row"))
										{
											places.add(placePosition);
											System.out.println("Addedd.........");
										}
									
										/** Clear current value */
										currentValueSB.delete(0, currentValueSB.length());
									}
								
									/** Called to get tag characters ( ex:bus xzy ... characters are xzy ) **/
									@Override
									public void characters(char[] ch, int start, int length) throws SAXException {			
								
										// Appends every chunk, because one value may arrive in
										// several calls.
										if (currentElement) {
											currentValueSB.append(new String( ch, start, length));
										}			
									}
								}
