/*
 * Holds the start and end place of one line direction, each as an ID and a full name, all strings
 * that start empty and are set without checks.
 */
package www.bus.co.il.datastructure;

public class LineDirection {
	/**
	 * IDs are strings, so match them with equals.
	 */
	private String strStartPlaceID = "";
	private String strStartPlaceFullName = "";
	private String strEndPlaceID = "";
	private String strEndPlaceFullName = "";

	/**Property*/
	public String getStartPlaceID() {
		return strStartPlaceID;
	}
	public void setStartPlaceID(String StartPlaceID) {
		strStartPlaceID = StartPlaceID;
	}
	public String getStartPlaceFullName() {
		return strStartPlaceFullName;
	}
	public void setStartPlaceFullName(String StartPlaceFullName) {
		strStartPlaceFullName = StartPlaceFullName;
	}
	public String getEndPlaceID() {
		return strEndPlaceID;
	}
	public void setEndPlaceID(String EndPlaceID) {
		strEndPlaceID = EndPlaceID;
	}
	public String getEndPlaceFullName() {
		return strEndPlaceFullName;
	}
	public void setEndPlaceFullName(String EndPlaceFullName) {
		strEndPlaceFullName = EndPlaceFullName;
	}

}
