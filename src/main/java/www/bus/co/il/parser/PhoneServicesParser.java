package www.bus.co.il.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import www.bus.co.il.datastructure.PhoneService;

/**
 * SAX handler that builds one PhoneService per <row> into a static list. Each named element ends
 * up in a setter on the current row item.
 */
public class PhoneServicesParser extends DefaultHandler {
		
					private boolean currentElement = false;
					private String currentValue = "";
					/**
					 * Recreated only when an <xml> element starts, so a parse gets a fresh list
					 * only if its root is named xml.
					 */
					public static ArrayList<PhoneService> phoneServices;
					private PhoneService mThisLine;
					private StringBuilder currentValueSB = new StringBuilder();
				
					/**
					 * Instance getter over the static list, so it returns whatever the most recent
					 * parse filled.
					 */
					public ArrayList<PhoneService> getPhoneServices() {
						return phoneServices;
					}

					/** Called when tag starts **/
					@Override
					public void startElement(String uri, String localName, String qName, Attributes attributes)
							throws SAXException {
					
						currentElement = true;
						currentValueSB.delete(0, currentValueSB.length());
				
						if (localName.equalsIgnoreCase("xml")) {
							phoneServices = new ArrayList<PhoneService>();
						} else if (localName.equalsIgnoreCase("row")) {
							/** Start */
							mThisLine = new PhoneService();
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
						{
							mThisLine.setID(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("NameExpressionTID"))
						{
							mThisLine.setNameExpressionTID(currentValue);
						}
						else if (localName.equalsIgnoreCase("FullNameExpressionTID"))
						{
							mThisLine.setFullNameExpressionTID(currentValue);
						}
						else if (localName.equalsIgnoreCase("Phone1"))
						{
							mThisLine.setPhone1(currentValue);
						}
						else if (localName.equalsIgnoreCase("Phone2"))
						{
							mThisLine.setPhone2(currentValue);
						}						
						/** ends add the item to the arrayList */
						else if (localName.equalsIgnoreCase("row"))
						{
							// The item is added once, at its end tag. The next <row> creates a new
							// object, so items already in the list are not overwritten.
							phoneServices.add(mThisLine);
						}
						
						else if (localName.equalsIgnoreCase("DirectDialPhone"))
						{
							mThisLine.setDirectDialPhone(currentValue);
						}
						else if (localName.equalsIgnoreCase("InfoURL"))
						{
							mThisLine.setInfoURL(currentValue);
						}
						else if (localName.equalsIgnoreCase("Index"))
						{
							mThisLine.setIndex(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("LogoURL"))
						{
							mThisLine.setLogoURL(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("_SystemGenerated"))
						{
							mThisLine.setSystemGenerated(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("DefaultTransportationTypeID"))
						{
							mThisLine.setDefaultTransportationTypeID(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("ShowOnList"))
						{
							mThisLine.setShowOnList(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("DirectDialPhone2"))
						{
							mThisLine.setDirectDialPhone2(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("HasPrices"))
						{
							mThisLine.setHasPrices(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("DirectDialPhoneMobile"))
						{
							mThisLine.setDirectDialPhoneMobile(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("Name"))
						{
							mThisLine.setName(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("FullName"))
						{
							mThisLine.setFullName(currentValue);
						}
					
						/** Clear current value */
						currentValueSB.delete(0, currentValueSB.length());
					}
				
					/** Called to get tag characters ( ex:bus xzy ... characters are xzy ) **/
					@Override
					public void characters(char[] ch, int start, int length) throws SAXException {			
				
						// Text outside a start/end pair, such as whitespace between closing and
						// opening tags, is ignored.
						if (currentElement) {
							currentValueSB.append(new String( ch, start, length));
						}			
					}
				}
