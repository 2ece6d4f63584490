/*
 * Holds one line's details as plain text fields plus an optional icon, filled through setters and
 * read back through getters with no parsing or validation. Every text field starts as an empty
 * string, so a getter returns "" rather than null until a setter stores something else. The icon
 * starts as null.
 */
package www.bus.co.il.datastructure;

import android.graphics.drawable.Drawable;

/**
 * This structure represents the single line detailed local data
 *
 */
public class Line{
	/**Private members*/
	private String strRowID = "";
	/**
	 * All IDs are kept as strings, so comparisons must use equals rather than numeric checks.
	 */
	private String strCompanyID ="";
	private String strOperatingCompanyID="";
	private String strCode = "";
	private String strName = "";
	private String strOperatingCompanyName="";
	private String strStartPlaceID = "";
	private String strStartPlaceName = "";
	private String strEndPlaceID = "" ;
	private String strEndPlaceName = "";
	/**
	 * Null until setIcon is called, so code that draws it must handle a missing icon.
	 */
	private Drawable mIcon=null;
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
	public String getCode() {
		return strCode;
	}
	public void setCode(String Code) {
		strCode = Code;
	}
	public String getName() {
		return strName;
	}
	public void setName(String Name) {
		strName = Name;
	}
	public String getOperatingCompanyName() {
		return strOperatingCompanyName;
	}
	public void setOperatingCompanyName(String OperatingCompanyName) {
		strOperatingCompanyName = OperatingCompanyName;
	}
	public String getStartPlaceID() {
		return strStartPlaceID;
	}
	public void setStartPlaceID(String StartPlaceID) {
		strStartPlaceID = StartPlaceID;
	}
	public String getStartPlaceName() {
		return strStartPlaceName;
	}
	public void setStartPlaceName(String StartPlaceName) {
		strStartPlaceName = StartPlaceName;
	}
	public String getEndPlaceID() {
		return strEndPlaceID;
	}
	public void setEndPlaceID(String EndPlaceID) {
		strEndPlaceID = EndPlaceID;
	}
	public String getEndPlaceName() {
		return strEndPlaceName;
	}
	public void setEndPlaceName(String EndPlaceName) {
		strEndPlaceName = EndPlaceName;
	}
	public Drawable getIcon() {
		return mIcon;
	}
	/**
	 * Stores the given Drawable reference itself; no copy is made.
	 */
	public void setIcon(Drawable aIcon) {
		mIcon = aIcon;
	}
}
