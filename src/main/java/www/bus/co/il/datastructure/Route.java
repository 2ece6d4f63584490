/*
 * Holds one leg of a journey result as a mutable bean of String fields: identifiers for the route,
 * travel, line, operator and start and end places, plus departure and arrival date-times, walk
 * times, a level and an is-last value, all kept as raw text. Each getter and setter reads or
 * writes one field with no conversion, and only the two full-name getters change what they return.
 */
package www.bus.co.il.datastructure;

public class Route {
	/**
	 * Every field starts as the empty string, so a getter returns null only after its setter was
	 * given null.
	 */
	private String strRowID = "";
	private String strRouteID = "";
	private String strLevel = "";
	private String strTravelID = "";
	/**
	 * The date-time fields are kept exactly as supplied; nothing here parses them or checks that
	 * departure comes before arrival.
	 */
	private String strFirstPlaceDepDateTime = "";
	private String strDepDateTime = "";
	private String strArrDateTime = "";
	private String strLineID = "";
	private String strLineName = "";
	private String strLineCompanyID = "";
	private String strLineOperatingCompanyID = "";
	private String strStartPlaceID = "";
	private String strEndPlaceID = "";
	private String strRoutePartID = "";
	/**
	 * Only the text of the previous part's ID is stored; this class neither checks that such a
	 * part exists nor links Route objects together.
	 */
	private String strPrevRoutePartID = "";
	/**
	 * Walk times are stored as text, with no unit or numeric check.
	 */
	private String strBeforeWalkTime = "";
	private String strAfterWalkTime = "";
	private String strIsLast = "";
	private String strStartPlaceFullName = "";
	private String strEndPlaceFullName = "";
	private String strLineOperatingCompanyName = "";
	

	public String getRowID() {
		return strRowID;
	}

	public String getRouteID() {
		return strRouteID;
	}

	public String getLevel() {
		return strLevel;
	}

	public String getTravelID() {
		return strTravelID;
	}

	public String getFirstPlaceDepDateTime() {
		return strFirstPlaceDepDateTime;
	}

	public String getDepDateTime() {
		return strDepDateTime;
	}

	public String getArrDateTime() {
		return strArrDateTime;
	}

	public String getLineID() {
		return strLineID;
	}

	public String getLineName() {
		return strLineName;
	}

	public String getLineCompanyID() {
		return strLineCompanyID;
	}

	public String getLineOperatingCompanyID() {
		return strLineOperatingCompanyID;
	}

	public String getStartPlaceID() {
		return strStartPlaceID;
	}

	public String getEndPlaceID() {
		return strEndPlaceID;
	}

	public String getRoutePartID() {
		return strRoutePartID;
	}

	public String getPrevRoutePartID() {
		return strPrevRoutePartID;
	}

	public String getBeforeWalkTime() {
		return strBeforeWalkTime;
	}

	public String getAfterWalkTime() {
		return strAfterWalkTime;
	}

	public String getIsLast() {
		return strIsLast;
	}

	/**
	 * Returns the empty string when the field holds null, so callers can compare or join the start
	 * name without a null check; for example after setStartPlaceFullName(null) this returns empty
	 * text, while getLineName would return null after setLineName(null).
	 */
	public String getStartPlaceFullName() {
		return strStartPlaceFullName == null ? "" : strStartPlaceFullName;
	}

	/**
	 * Same null-to-empty mapping as the start name: the field keeps the null and only the returned
	 * value changes.
	 */
	public String getEndPlaceFullName() {
		return strEndPlaceFullName == null ? "" : strEndPlaceFullName;
	}

	public String getLineOperatingCompanyName() {
		return strLineOperatingCompanyName;
	}

	public void setRowID(String strRowID) {
		this.strRowID = strRowID;
	}

	public void setRouteID(String strRouteID) {
		this.strRouteID = strRouteID;
	}

	public void setLevel(String strLevel) {
		this.strLevel = strLevel;
	}

	public void setTravelID(String strTravelID) {
		this.strTravelID = strTravelID;
	}

	public void setFirstPlaceDepDateTime(String strFirstPlaceDepDateTime) {
		this.strFirstPlaceDepDateTime = strFirstPlaceDepDateTime;
	}

	public void setDepDateTime(String strDepDateTime) {
		this.strDepDateTime = strDepDateTime;
	}

	public void setArrDateTime(String strArrDateTime) {
		this.strArrDateTime = strArrDateTime;
	}

	public void setLineID(String strLineID) {
		this.strLineID = strLineID;
	}

	public void setLineName(String strLineName) {
		this.strLineName = strLineName;
	}

	public void setLineCompanyID(String strLineCompanyID) {
		this.strLineCompanyID = strLineCompanyID;
	}

	public void setLineOperatingCompanyID(String strLineOperatingCompanyID) {
		this.strLineOperatingCompanyID = strLineOperatingCompanyID;
	}

	public void setStartPlaceID(String strStartPlaceID) {
		this.strStartPlaceID = strStartPlaceID;
	}

	public void setEndPlaceID(String strEndPlaceID) {
		this.strEndPlaceID = strEndPlaceID;
	}

	public void setRoutePartID(String strRoutePartID) {
		this.strRoutePartID = strRoutePartID;
	}

	public void setPrevRoutePartID(String strPrevRoutePartID) {
		this.strPrevRoutePartID = strPrevRoutePartID;
	}

	public void setBeforeWalkTime(String strBeforeWalkTime) {
		this.strBeforeWalkTime = strBeforeWalkTime;
	}

	public void setAfterWalkTime(String strAfterWalkTime) {
		this.strAfterWalkTime = strAfterWalkTime;
	}

	public void setIsLast(String strIsLast) {
		this.strIsLast = strIsLast;
	}

	/**
	 * Accepts null and keeps it in the field; only getStartPlaceFullName masks it.
	 */
	public void setStartPlaceFullName(String strStartPlaceFullName) {
		this.strStartPlaceFullName = strStartPlaceFullName;
	}

	public void setEndPlaceFullName(String strEndPlaceFullName) {
		this.strEndPlaceFullName = strEndPlaceFullName;
	}

	public void setLineOperatingCompanyName(String strLineOperatingCompanyName) {
		this.strLineOperatingCompanyName = strLineOperatingCompanyName;
	}
}
