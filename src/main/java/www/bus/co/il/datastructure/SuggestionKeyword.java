/*
 * Holds one suggestion entry's ID, full name and place-type ID through direct getters and setters.
 */
package www.bus.co.il.datastructure;

public class SuggestionKeyword {
	/**
	 * Unlike the other beans, these fields start as null, so getters return null until set.
	 */
	private String strID = null;
	private String strFullName = null;
	private String strPlaceTypeID = null;
	
	public String getID() {
		return strID;
	}
	public void setID(String ID) {
		strID = ID;
	}
	public String getFullName() {
		return strFullName;
	}
	public void setFullName(String FullName) {
		strFullName = FullName;
	}
	public String getPlaceTypeID() {
		return strPlaceTypeID;
	}
	public void setPlaceTypeID(String PlaceTypeID) {
		strPlaceTypeID = PlaceTypeID;
	}
	
}
