/*
 * Holds one upcoming-bus record for a line at a place: company IDs, line code and name, place ID
 * and code, a date-time and an online-time flag. All are strings that start empty.
 */
package www.bus.co.il.datastructure;

/**
 * This structure represents the single line next bus detailed local data
 *
 */
public class LineNextBus{
	/**Private members*/
	private String strRowID = "";
	private String strCompanyID ="";
	/**
	 * The operating company ID is held apart from the company ID, so the two may differ.
	 */
	private String strOperatingCompanyID="";
	private String strLineCode = "";
	private String strLineName = "";
	private String strPlaceID = "";
	private String strPlaceCode = "";
	/**
	 * The date-time stays unparsed text, so any formatting or comparison must parse it first.
	 */
	private String strDateTime = "";
	/**
	 * The flag is text rather than a boolean, so callers test its string value; an unset record
	 * holds "".
	 */
	private String strIsOnlineTime = "" ;
	
	/**properties*/
	public String getRowID() {
		return strRowID;
	}
	public void setRowID(String RowID) {
		strRowID = RowID;
	}
	public String getCompanyID() {
		return strCompanyID;
	}
	public void setCompanyID(String CompanyID) {
		strCompanyID = CompanyID;
	}
	public String getOperatingCompanyID() {
		return strOperatingCompanyID;
	}
	public void setOperatingCompanyID(String OperatingCompanyID) {
		strOperatingCompanyID = OperatingCompanyID;
	}
	public String getLineCode() {
		return strLineCode;
	}
	public void setLineCode(String LineCode) {
		strLineCode = LineCode;
	}
	public String getLineName() {
		return strLineName;
	}
	public void setLineName(String LineName) {
		strLineName = LineName;
	}
	public String getPlaceID() {
		return strPlaceID;
	}
	public void setPlaceID(String PlaceID) {
		strPlaceID = PlaceID;
	}
	public String getPlaceCode() {
		return strPlaceCode;
	}
	public void setPlaceCode(String PlaceCode) {
		strPlaceCode = PlaceCode;
	}
	public String getDateTime() {
		return strDateTime;
	}
	public void setDateTime(String DateTime) {
		strDateTime = DateTime;
	}
	public String getIsOnlineTime() {
		return strIsOnlineTime;
	}
	public void setIsOnlineTime(String IsOnlineTime) {
		strIsOnlineTime = IsOnlineTime;
	}
}
