package www.bus.co.il.datastructure;

/**
 * One place position: ID, longitude (X1) and latitude (Y1), kept as text. All fields start as "".
 */
public class PlacePosition {
	private String strId = "";
	private String strLongitude = "";
	private String strLatitude = "";

	public String getId() {
		return strId;
	}
	public void setId(String id) {
		strId = id;
	}
	public String getLongitude() {
		return strLongitude;
	}
	public void setLongitude(String longitude) {
		strLongitude = longitude;
	}
	public String getLatitude() {
		return strLatitude;
	}
	public void setLatitude(String latitude) {
		strLatitude = latitude;
	}
}
