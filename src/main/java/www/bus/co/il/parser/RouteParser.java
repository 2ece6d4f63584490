/*
 * Converts a route-search XML response into a static list of Route records, one per row element,
 * using SAX callbacks. Text is buffered from each start tag to the next end tag. At an end tag the
 * buffered text goes to the Route setter whose tag name matches, ignoring case, and the row end
 * tag appends the finished Route. An xml start tag starts a new list, which getRoutes then exposes
 * to every caller.
 */
package www.bus.co.il.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import www.bus.co.il.datastructure.Route;

public class RouteParser extends DefaultHandler{

					private boolean currentElement = false;
					private String currentValue = "";
					/**
					 * Static and replaced at each xml start tag, so lists already returned by
					 * getRoutes keep the older rows while later rows go into the new one; null
					 * before any parse.
					 */
					public static ArrayList<Route> routes;
					/**
					 * Filled field by field while a row is open; each row gets a new object, so
					 * Routes already in the list are not changed by later rows.
					 */
					private Route mRoute;
					private StringBuilder currentValueSB = new StringBuilder();
				
					public static ArrayList<Route> getRoutes() {
						return routes;
					}
					
					/** Called when tag starts **/
					@Override
					public void startElement(String uri, String localName, String qName, Attributes attributes)
							throws SAXException {
					
						// The buffer is cleared here, so whitespace after <row> stays out of
						// the first child's text.
						currentElement = true;
						currentValueSB.delete(0, currentValueSB.length());
				
						if (localName.equalsIgnoreCase("xml")) {
							// Rows reach this list only if this element opens before them;
							// matching uses localName, which SAX fills in when namespace
							// processing is on.
							routes = new ArrayList<Route>();
						} else if (localName.equalsIgnoreCase("row")) {
							/** Start */
							mRoute = new Route();
						}
					
					}
				
					/** Called when tag closing **/
					@Override
					public void endElement(String uri, String localName, String qName)
							throws SAXException {
				
						currentElement = false;
						// Values are stored as raw text, so <LineID> 12 </LineID> stores " 12 "
						// with its spaces, and dates keep whatever format the response had.
						currentValue = currentValueSB.toString();					
				
						/** set value */
						if (localName.equalsIgnoreCase("RowID"))
							mRoute.setRowID(currentValue);
						
						else if (localName.equalsIgnoreCase("RouteID"))
							mRoute.setRouteID(currentValue);
						
						else if (localName.equalsIgnoreCase("Level"))
							mRoute.setLevel(currentValue);
						
						else if (localName.equalsIgnoreCase("TravelID"))
							mRoute.setTravelID(currentValue);
						
						else if (localName.equalsIgnoreCase("FirstPlaceDepDateTime"))
							mRoute.setFirstPlaceDepDateTime(currentValue);
						
						else if (localName.equalsIgnoreCase("DepDateTime"))
							mRoute.setDepDateTime(currentValue);
						
						else if (localName.equalsIgnoreCase("ArrDateTime"))
							mRoute.setArrDateTime(currentValue);
						
						else if (localName.equalsIgnoreCase("LineID"))
							mRoute.setLineID(currentValue);
						
						else if (localName.equalsIgnoreCase("LineName"))
							mRoute.setLineName(currentValue);
						
						else if (localName.equalsIgnoreCase("LineCompanyID"))
							mRoute.setLineCompanyID(currentValue);
						
						else if (localName.equalsIgnoreCase("LineOperatingCompanyID"))
							mRoute.setLineOperatingCompanyID(currentValue);
						
						else if (localName.equalsIgnoreCase("StartPlaceID"))
							mRoute.setStartPlaceID(currentValue);
						
						else if (localName.equalsIgnoreCase("EndPlaceID"))
							mRoute.setEndPlaceID(currentValue);
						
						else if (localName.equalsIgnoreCase("RoutePartID"))
							mRoute.setRoutePartID(currentValue);
						
						else if (localName.equalsIgnoreCase("PrevRoutePartID"))
							mRoute.setPrevRoutePartID(currentValue);
						
						else if (localName.equalsIgnoreCase("BeforeWalkTime"))
							mRoute.setBeforeWalkTime(currentValue);
						
						else if (localName.equalsIgnoreCase("AfterWalkTime"))
							mRoute.setAfterWalkTime(currentValue);
						
						else if (localName.equalsIgnoreCase("IsLast"))
							mRoute.setIsLast(currentValue);
						
						else if (localName.equalsIgnoreCase("StartPlaceFullName"))
							mRoute.setStartPlaceFullName(currentValue);
						
						else if (localName.equalsIgnoreCase("EndPlaceFullName"))
							mRoute.setEndPlaceFullName(currentValue);
						
						else if (localName.equalsIgnoreCase("LineOperatingCompanyName"))
							mRoute.setLineOperatingCompanyName(currentValue);
						/** ends add the item to the arrayList */
						else if (localName.equalsIgnoreCase("row"))
							routes.add(mRoute);
					

					
						/** Clear current value */
						currentValueSB.delete(0, currentValueSB.length());
					}
				
					/** Called to get tag characters ( ex:bus xzy ... characters are xzy ) **/
					@Override
					public void characters(char[] ch, int start, int length) throws SAXException {			
				
						// Runs for every text chunk; chunks arriving after an end tag are dropped,
						// and split chunks of one value are concatenated.
						if (currentElement) {
							currentValueSB.append(new String( ch, start, length));
						}			
					}
				}
