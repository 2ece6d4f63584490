/*
 * Collects suggestion keywords from an XML response into a static list through SAX. A row start
 * tag opens a new SuggestionKeyword, and three field end tags store the text buffered since the
 * last start tag. The row end tag appends the record to the list that an xml start tag created.
 */
package www.bus.co.il.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import www.bus.co.il.datastructure.SuggestionKeyword;

public class SuggestionKeywordParser extends DefaultHandler{
			
					private boolean currentElement = false;
					private String currentValue = "";
					/**
					 * Shared across instances and rebuilt at each xml start tag;
					 * getSuggestionKeywords returns the latest list, or null before any parse.
					 */
					public static ArrayList<SuggestionKeyword> SuggestionKeywords;
					private SuggestionKeyword mThisSuggestionKeyword;
					private StringBuilder currentValueSB = new StringBuilder();
				
					public static ArrayList<SuggestionKeyword> getSuggestionKeywords() {
						return SuggestionKeywords;
					}
					
					/** Called when tag starts **/
					@Override
					public void startElement(String uri, String localName, String qName, Attributes attributes)
							throws SAXException {
					
						currentElement = true;
						currentValueSB.delete(0, currentValueSB.length());
				
						if (localName.equalsIgnoreCase("xml")) {
							SuggestionKeywords = new ArrayList<SuggestionKeyword>();
						} else if (localName.equalsIgnoreCase("row")) {
							/** Start */
							mThisSuggestionKeyword = new SuggestionKeyword();
						}
					
					}
				
					/** Called when tag closing **/
					@Override
					public void endElement(String uri, String localName, String qName)
							throws SAXException {
				
						currentElement = false;
						// For <row><ID>4</ID></row>, the ID end tag stores "4", and the row end
						// tag, seeing an empty buffer, just appends the record.
						currentValue = currentValueSB.toString();					
				
						/** set value */
						if (localName.equalsIgnoreCase("ID"))
							mThisSuggestionKeyword.setID(currentValue);
						
						else if (localName.equalsIgnoreCase("FullName"))
							mThisSuggestionKeyword.setFullName(currentValue);
						
						else if (localName.equalsIgnoreCase("PlaceTypeID"))
							mThisSuggestionKeyword.setPlaceTypeID(currentValue);
						
						/** ends add the item to the arrayList */
						else if (localName.equalsIgnoreCase("row"))
							SuggestionKeywords.add(mThisSuggestionKeyword);
					
						/** Clear current value */
						currentValueSB.delete(0, currentValueSB.length());
					}
				
					/** Called to get tag characters ( ex:bus xzy ... characters are xzy ) **/
					@Override
					public void characters(char[] ch, int start, int length) throws SAXException {			
				
						// Text is kept only between a start tag and the next end tag, joining
						// chunks that SAX splits.
						if (currentElement) {
							currentValueSB.append(new String( ch, start, length));
						}			
					}
				}
