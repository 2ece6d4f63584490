/*
 * Plain mutable bean with five String fields, each read and written directly by its getter and
 * setter, with no parsing or checks.
 */
package www.bus.co.il.datastructure;

/**
 * Class that holds a single row of place search results.
 */
public class PlaceID {
	/**
	 * Every field starts as the empty string, so getters return empty text until set, but a setter
	 * given null does store null.
	 */
	private String strRowID = "";
	private String strPlaceID = "";
	private String strPlaceName = "";
	private String strPlaceFullName = "";
	private String strMatchLevel = "";
	
	public String getRowID() {
		return strRowID;
	}
	public void setRowID(String RowID) {
		strRowID = RowID;
	}
	public String getPlaceID() {
		return strPlaceID;
	}
	public void setPlaceID(String placeID) {
		strPlaceID = placeID;
	}
	public String getPlaceName() {
		return strPlaceName;
	}
	public void setPlaceName(String placeName) {
		strPlaceName = placeName;
	}
	public String getPlaceFullName() {
		return strPlaceFullName;
	}
	public void setPlaceFullName(String placeFullName) {
		strPlaceFullName = placeFullName;
	}
	public String getMatchLevel() {
		return strMatchLevel;
	}
	public void setMatchLevel(String matchLevel) {
		strMatchLevel = matchLevel;
	}
}
