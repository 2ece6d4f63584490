/*
 * Holds one stop along a line in the same shape as LinePlace, but with an arrival time beside the
 * departure time and no time-calculated flag. Every field is a string that starts empty and is set
 * without parsing or checks, so a getter returns "" until its setter runs.
 */
package www.bus.co.il.datastructure;

public class LinePlaceByID {
	private String strLineID="";
	/**
	 * The index is text, so "10" sorts before "9" unless it is parsed to a number first.
	 */
	private String strIndex="";
	private String strPlaceID="";
	/**
	 * Arrival and departure times are separate fields; nothing requires either one to be set.
	 */
	private String strArrTime="";
	private String strDepTime="";
	private String strLinePlaceTypeID="";
	private String strDock="";
	private String strParentPlaceID="";
	/**
	 * The stop's own UID is kept apart from the start and end UIDs.
	 */
	private String strUID="";
	private String strStartPlaceUID="";
	private String strEndPlaceUID="";
	private String strDirection="";
	private String strParentPlaceName="";
	private String strPlaceName="";
	/**
	 * Coordinates stay strings; Double.parseDouble on an unset one throws NumberFormatException
	 * because the field is empty.
	 */
	private String strX1="";
	private String strY1="";
	private String strX2="";
	private String strY2="";

	/**Property*/public String getLineID() {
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
	public String getArrTime() {
		return strArrTime;
	}
	public void setArrTime(String arrTime) {
		this.strArrTime = arrTime;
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
