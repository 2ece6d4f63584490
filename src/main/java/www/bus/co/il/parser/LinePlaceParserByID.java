/*
 * Builds a list of line-place records from an XML response through SAX callbacks. A start tag
 * named xml replaces the shared static list, a row start tag begins a fresh LinePlaceByID, each
 * known field end tag copies the collected text into the matching setter, and the row end tag
 * appends the record. Text is gathered only between a start tag and the next end tag. The list is
 * static, so getLinePlaces returns what the latest parse in any instance built.
 */
package www.bus.co.il.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import www.bus.co.il.datastructure.LinePlaceByID;

public class LinePlaceParserByID extends DefaultHandler{

					private boolean currentElement = false;
					private String currentValue = "";
					/**
					 * Static and reassigned at each xml start tag, so lists handed out earlier
					 * keep their rows, and the xml element must open before the first row closes.
					 */
					public static ArrayList<LinePlaceByID> LinePlaces;
					/**
					 * Record for the open row; it joins the list only at the row end tag, so its
					 * fields may arrive in any order.
					 */
					private LinePlaceByID mThisLinePlace;
					private StringBuilder currentValueSB = new StringBuilder();
				
					public static ArrayList<LinePlaceByID> getLinePlaces() {
						return LinePlaces;
					}
					
					/** Called when tag starts **/
					@Override
					public void startElement(String uri, String localName, String qName, Attributes attributes)
							throws SAXException {
					
						// Text is collected from here until the next end tag. The buffer is
						// emptied at start tags, so whitespace after <row> stays out of the
						// first child's value.
						currentElement = true;
						currentValueSB.delete(0, currentValueSB.length());
				
						if (localName.equalsIgnoreCase("xml")) {
							LinePlaces = new ArrayList<LinePlaceByID>();
						} else if (localName.equalsIgnoreCase("row")) {
							/** Start */
							mThisLinePlace = new LinePlaceByID();
						}
					
					}
				
					/** Called when tag closing **/
					@Override
					public void endElement(String uri, String localName, String qName)
							throws SAXException {
				
						currentElement = false;
						// Example: <Index>7</Index> gives "7", while for a row with children the
						// buffer was emptied at the last child's end tag, so the row tag itself
						// reads as empty and only acts as a marker.
						currentValue = currentValueSB.toString();					
				
						/** set value */
						if (localName.equalsIgnoreCase("LineID"))
							mThisLinePlace.setLineID(currentValue);
						
						else if (localName.equalsIgnoreCase("Index"))
							mThisLinePlace.setIndex(currentValue);
						
						else if (localName.equalsIgnoreCase("PlaceID"))
							mThisLinePlace.setPlaceID(currentValue);
						
						else if (localName.equalsIgnoreCase("ArrTime"))
							mThisLinePlace.setArrTime(currentValue);
						
						else if (localName.equalsIgnoreCase("DepTime"))
							mThisLinePlace.setDepTime(currentValue);
						
						else if (localName.equalsIgnoreCase("LinePlaceTypeID"))
							mThisLinePlace.setLinePlaceTypeID(currentValue);
						
						else if (localName.equalsIgnoreCase("Dock"))
							mThisLinePlace.setDock(currentValue);
						
						else if (localName.equalsIgnoreCase("ParentPlaceID"))
							mThisLinePlace.setParentPlaceID(currentValue);
						
						else if (localName.equalsIgnoreCase("UID"))
							mThisLinePlace.setUID(currentValue);
						
						else if (localName.equalsIgnoreCase("StartPlaceUID"))
							mThisLinePlace.setStartPlaceUID(currentValue);
						
						else if (localName.equalsIgnoreCase("EndPlaceUID"))
							mThisLinePlace.setEndPlaceUID(currentValue);
						
						else if (localName.equalsIgnoreCase("Direction"))
							mThisLinePlace.setDirection(currentValue);
						
						else if (localName.equalsIgnoreCase("ParentPlaceName"))
							mThisLinePlace.setParentPlaceName(currentValue);
						
						else if (localName.equalsIgnoreCase("PlaceName"))
							mThisLinePlace.setPlaceName(currentValue);
						
						else if (localName.equalsIgnoreCase("X1"))
							mThisLinePlace.setX1(currentValue);
						
						else if (localName.equalsIgnoreCase("Y1"))
							mThisLinePlace.setY1(currentValue);
						
						else if (localName.equalsIgnoreCase("X2"))
							mThisLinePlace.setX2(currentValue);
						
						else if (localName.equalsIgnoreCase("Y2"))
							mThisLinePlace.setY2(currentValue);
							
						/** ends add the item to the arrayList */
						else if (localName.equalsIgnoreCase("row"))
							LinePlaces.add(mThisLinePlace);
					
						/** Clear current value */
						currentValueSB.delete(0, currentValueSB.length());
					}
				
					/** Called to get tag characters ( ex:bus xzy ... characters are xzy ) **/
					@Override
					public void characters(char[] ch, int start, int length) throws SAXException {			
				
						// SAX may split one text node into several calls; appending joins chunks
						// such as "12" and "34" into "1234". Text after an end tag, such as
						// indentation between siblings, is dropped until the next start tag.
						if (currentElement) {
							currentValueSB.append(new String( ch, start, length));
						}			
					}
				}
