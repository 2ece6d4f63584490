/*
 * Holds one scheduled departure of a line: line ID, alternate code, direction and two times, all
 * strings that start empty and are set without checks.
 */
package www.bus.co.il.datastructure;

/**
 * This structure represents the information of a line schedule
 *
 */
public class LineSchedule{
	/**Private members*/
	private String strLineID = "";
	private String strAlternateCode ="";
	private String strDirection="";
	/**
	 * The travel start departure time is kept apart from DepTime; both stay unparsed text, so time
	 * arithmetic needs parsing first.
	 */
	private String strTravelStartDepTime = "";
	private String strDepTime = "";
	
	/**properties*/
	public String getLineID() {
		return strLineID;
	}
	public void setLineID(String LineID) {
		strLineID = LineID;
	}
	public String getAlternateCode() {
		return strAlternateCode;
	}
	public void setAlternateCode(String AlternateCode) {
		strAlternateCode = AlternateCode;
	}
	public String getDirection() {
		return strDirection;
	}
	public void setDirection(String Direction) {
		strDirection = Direction;
	}
	public String getTravelStartDepTime() {
		return strTravelStartDepTime;
	}
	public void setTravelStartDepTime(String TravelStartDepTime) {
		strTravelStartDepTime = TravelStartDepTime;
	}
	public String getDepTime() {
		return strDepTime;
	}
	public void setDepTime(String DepTime) {
		strDepTime = DepTime;
	}


}
