/*
 * Holds a place's parent and own names, two latitude/longitude pairs and a walking-point value,
 * all as strings that start empty and are set without checks.
 */
package www.bus.co.il.datastructure;

public class MapLinePlace {
	private String strParentPlaceName="";
	private String strPlaceName="";
	/**
	 * Coordinates stay text; parsing an unset one with Double.parseDouble throws
	 * NumberFormatException since the field is empty.
	 */
	private String strLat1="";
	private String strLon1="";
	private String strLat2="";
	private String strLon2="";
	/**
	 * The walking-point value is text, not a boolean, so callers compare its string.
	 */
	private String strWalkingPoint="";
	
	/**Property*/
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
	public String getLat1() {
		return strLat1;
	}
	public void setLat1(String Lat1) {
		strLat1 = Lat1;
	}
	public String getLon1() {
		return strLon1;
	}
	public void setLon1(String Lon1) {
		strLon1 = Lon1;
	}
	public String getLat2() {
		return strLat2;
	}
	public void setLat2(String Lat2) {
		strLat2 = Lat2;
	}
	public String getLon2() {
		return strLon2;
	}
	public void setLon2(String Lon2) {
		strLon2 = Lon2;
	}
	public String getWalkingPoint() {
		return strWalkingPoint;
	}
	public void setWalkingPoint(String WalkingPoint) {
		strWalkingPoint = WalkingPoint;
	}
}
