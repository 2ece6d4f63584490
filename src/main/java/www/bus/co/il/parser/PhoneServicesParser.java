/*
 * Turns an XML response into a list of PhoneService records through SAX. An xml start tag creates
 * the static list and a row start tag a fresh record. Each known field end tag hands the buffered,
 * untrimmed text to the matching setter, and the row end tag appends the record. Other tags only
 * clear the buffer. Because the list is static, getPhoneServices reads the result of the latest
 * parse in any instance.
 */
package www.bus.co.il.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import www.bus.co.il.datastructure.PhoneService;

public class PhoneServicesParser extends DefaultHandler {
		
					private boolean currentElement = false;
					private String currentValue = "";
					/**
					 * Reassigned at each xml start tag; that element must open before the first
					 * row closes so the list exists to receive it.
					 */
					public static ArrayList<PhoneService> phoneServices;
					private PhoneService mThisPhoneService;
					private StringBuilder currentValueSB = new StringBuilder();
				
					/**
					 * An instance method over the static list, so every instance returns the same
					 * list, null before any parse.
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
							mThisPhoneService = new PhoneService();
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
							mThisPhoneService.setID(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("NameExpressionTID"))
						{
							mThisPhoneService.setNameExpressionTID(currentValue);
						}
						else if (localName.equalsIgnoreCase("FullNameExpressionTID"))
						{
							mThisPhoneService.setFullNameExpressionTID(currentValue);
						}
						else if (localName.equalsIgnoreCase("Phone1"))
						{
							mThisPhoneService.setPhone1(currentValue);
						}
						else if (localName.equalsIgnoreCase("Phone2"))
						{
							mThisPhoneService.setPhone2(currentValue);
						}						
						/** ends add the item to the arrayList */
						else if (localName.equalsIgnoreCase("row"))
						{
							// The row branch sits among the field branches, which changes nothing
							// since each name is compared whole; at this point the record holds
							// every field closed inside the row.
							phoneServices.add(mThisPhoneService);
						}
						
						else if (localName.equalsIgnoreCase("DirectDialPhone"))
						{
							mThisPhoneService.setDirectDialPhone(currentValue);
						}
						else if (localName.equalsIgnoreCase("InfoURL"))
						{
							mThisPhoneService.setInfoURL(currentValue);
						}
						else if (localName.equalsIgnoreCase("Index"))
						{
							mThisPhoneService.setIndex(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("LogoURL"))
						{
							mThisPhoneService.setLogoURL(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("_SystemGenerated"))
						{
							// The leading underscore is part of the tag name matched here, and the
							// value goes to setSystemGenerated.
							mThisPhoneService.setSystemGenerated(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("DefaultTransportationTypeID"))
						{
							mThisPhoneService.setDefaultTransportationTypeID(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("ShowOnList"))
						{
							mThisPhoneService.setShowOnList(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("DirectDialPhone2"))
						{
							mThisPhoneService.setDirectDialPhone2(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("HasPrices"))
						{
							mThisPhoneService.setHasPrices(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("DirectDialPhoneMobile"))
						{
							mThisPhoneService.setDirectDialPhoneMobile(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("Name"))
						{
							mThisPhoneService.setName(currentValue);
						}
						
						else if (localName.equalsIgnoreCase("FullName"))
						{
							// Name and FullName are compared in full, so a FullName tag never sets
							// the short name.
							mThisPhoneService.setFullName(currentValue);
						}
					
						/** Clear current value */
						currentValueSB.delete(0, currentValueSB.length());
					}
				
					/** Called to get tag characters ( ex:bus xzy ... characters are xzy ) **/
					@Override
					public void characters(char[] ch, int start, int length) throws SAXException {			
				
						// Appends only between a start tag and the next end tag, so whitespace
						// between sibling tags is dropped; split chunks of one text node are
						// joined.
						if (currentElement) {
							currentValueSB.append(new String( ch, start, length));
						}			
					}
				}
