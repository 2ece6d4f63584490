/*
 * Holds a line's identifying values, its alternate code and direction along with start and end
 * place IDs and full names, as plain strings that start empty and are set without checks.
 */
package www.bus.co.il.datastructure;

public class LineID {
	/**
	 * The field shares its name with the class; inside this class, LineID in an expression refers
	 * to the field.
	 */
	private String LineID="";
	private String AlternateCode="";
	/**
	 * Direction is free text, not a number, so compare it as a string.
	 */
	private String Direction="";
	private String StartPlaceID="";
	private String StartPlaceFullName="";
	private String EndPlaceID="";
	private String EndPlaceFullName="";
	
	/**Properties*/
	public String getLineID() {
		return LineID;
	}
	public void setLineID(String value) {
		LineID = value;
	}
	public String getAlternateCode() {
		return AlternateCode;
	}
	public void setAlternateCode(String value) {
		AlternateCode = value;
	}
	public String getDirection() {
		return Direction;
	}
	public void setDirection(String value) {
		Direction = value;
	}
	public String getStartPlaceID() {
		return StartPlaceID;
	}
	public void setStartPlaceID(String value) {
		StartPlaceID = value;
	}
	public String getStartPlaceFullName() {
		return StartPlaceFullName;
	}
	public void setStartPlaceFullName(String value) {
		StartPlaceFullName = value;
	}
	public String getEndPlaceID() {
		return EndPlaceID;
	}
	public void setEndPlaceID(String value) {
		EndPlaceID = value;
	}
	public String getEndPlaceFullName() {
		return EndPlaceFullName;
	}
	public void setEndPlaceFullName(String value) {
		EndPlaceFullName = value;
	}
	
}
