/*
 * Holds one stop along a line as eighteen string fields covering its place and parent place,
 * timing, type, dock, identifiers, direction and two coordinate pairs. Nothing is parsed or
 * checked. Each field starts as an empty string, so a getter never returns null unless its setter
 * was given null.
 */
package www.bus.co.il.datastructure;

public class LinePlace {
	private String strLineID="";
	/**
	 * The index is text, so sorting stops by it needs a numeric parse; compared as strings, "10"
	 * comes before "9".
	 */
	private String strIndex="";
	private String strPlaceID="";
	private String strDepTime="";
	private String strLinePlaceTypeID="";
	private String strDock="";
	/**
	 * The flag is kept as text rather than a boolean, so callers compare the string.
	 */
	private String strIsTimeCalculated="";
	private String strParentPlaceID="";
	private String strUID="";
	/**
	 * The start and end UIDs are separate from this stop's own UID in strUID.
	 */
	private String strStartPlaceUID="";
	private String strEndPlaceUID="";
	private String strDirection="";
	private String strParentPlaceName="";
	private String strPlaceName="";
	/**
	 * The coordinates stay strings; Double.parseDouble(getX1()) throws NumberFormatException while
	 * the field is still empty.
	 */
	private String strX1="";
	private String strY1="";
	private String strX2="";
	private String strY2="";

	/**Property*/
	public String getLineID() {
		return strLineID;
	}
	public void setLineID(String LineID) {
		strLineID = LineID;
	}
	public String getIndex() {
		return strIndex;
	}
	public void setIndex(String Index) {
		strIndex = Index;
	}
	public String getPlaceID() {
		return strPlaceID;
	}
	public void setPlaceID(String PlaceID) {
		strPlaceID = PlaceID;
	}
	public String getDepTime() {
		return strDepTime;
	}
	public void setDepTime(String DepTime) {
		strDepTime = DepTime;
	}
	public String getLinePlaceTypeID() {
		return strLinePlaceTypeID;
	}
	public void setLinePlaceTypeID(String LinePlaceTypeID) {
		strLinePlaceTypeID = LinePlaceTypeID;
	}
	public String getDock() {
		return strDock;
	}
	public void setDock(String Dock) {
		strDock = Dock;
	}
	public String getIsTimeCalculated() {
		return strIsTimeCalculated;
	}
	public void setIsTimeCalculated(String IsTimeCalculated) {
		strIsTimeCalculated = IsTimeCalculated;
	}
	public String getParentPlaceID() {
		return strParentPlaceID;
	}
	public void setParentPlaceID(String ParentPlaceID) {
		strParentPlaceID = ParentPlaceID;
	}
	public String getUID() {
		return strUID;
	}
	public void setUID(String UID) {
		strUID = UID;
	}
	public String getStartPlaceUID() {
		return strStartPlaceUID;
	}
	public void setStartPlaceUID(String StartPlaceUID) {
		strStartPlaceUID = StartPlaceUID;
	}
	public String getEndPlaceUID() {
		return strEndPlaceUID;
	}
	public void setEndPlaceUID(String EndPlaceUID) {
		strEndPlaceUID = EndPlaceUID;
	}
	public String getDirection() {
		return strDirection;
	}
	public void setDirection(String Direction) {
		strDirection = Direction;
	}
	public String getParentPlaceName() {
		return strParentPlaceName;
	}
	public void setParentPlaceName(String ParentPlaceName) {
		strParentPlaceName = ParentPlaceName;
	}
	public String getPlaceName() {
		return strPlaceName;
	}
	public void setPlaceName(String PlaceName) {
		strPlaceName = PlaceName;
	}
	public String getX1() {
		return strX1;
	}
	public void setX1(String X1) {
		strX1 = X1;
	}
	public String getY1() {
		return strY1;
	}
	public void setY1(String Y1) {
		strY1 = Y1;
	}
	public String getX2() {
		return strX2;
	}
	public void setX2(String X2) {
		strX2 = X2;
	}
	public String getY2() {
		return strY2;
	}
	public void setY2(String Y2) {
		strY2 = Y2;
	}
}
