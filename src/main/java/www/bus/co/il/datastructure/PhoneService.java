/*
 * Holds one phone-service record as a plain mutable bean: seventeen String properties plus an
 * Android Drawable icon, each read or written directly by its own getter and setter. Nothing is
 * parsed, validated or derived, so numeric and flag-like values stay as the raw text a caller
 * sets, and a setter given null stores null.
 */
package www.bus.co.il.datastructure;

import android.graphics.drawable.Drawable;

public class PhoneService {
	/**
	 * Every String field starts as the empty string, so a fresh object returns empty text rather
	 * than null from any getter until a setter stores something else.
	 */
	private String ID = "";
	private String NameExpressionTID = "";
	private String FullNameExpressionTID = "";
	private String Phone1 = "";
	private String Phone2 = "";
	private String DirectDialPhone = "";
	private String InfoURL = "";
	private String Index = "";
	private String LogoURL = "";
	private String SystemGenerated = "";
	private String DefaultTransportationTypeID = "";
	private String ShowOnList = "";
	private String DirectDialPhone2 = "";
	private String HasPrices = "";
	private String DirectDialPhoneMobile = "";
	private String Name = "";
	private String FullName = "";
	/**
	 * The icon starts as null, unlike the String fields, so getIcon returns null until setIcon is
	 * called.
	 */
	private Drawable mIcon = null;
	
	public String getID() {
		return ID;
	}
	public void setID(String value) {
		ID = value;
	}
	public String getNameExpressionTID() {
		return NameExpressionTID;
	}
	public void setNameExpressionTID(String value) {
		NameExpressionTID = value;
	}
	public String getFullNameExpressionTID() {
		return FullNameExpressionTID;
	}
	public void setFullNameExpressionTID(String value) {
		FullNameExpressionTID = value;
	}
	public String getPhone1() {
		return Phone1;
	}
	public void setPhone1(String value) {
		Phone1 = value;
	}
	public String getPhone2() {
		return Phone2;
	}
	public void setPhone2(String value) {
		Phone2 = value;
	}
	public String getDirectDialPhone() {
		return DirectDialPhone;
	}
	public void setDirectDialPhone(String value) {
		DirectDialPhone = value;
	}
	public String getInfoURL() {
		return InfoURL;
	}
	public void setInfoURL(String value) {
		InfoURL = value;
	}
	/**
	 * Index is stored and returned as text, not as a number.
	 */
	public String getIndex() {
		return Index;
	}
	public void setIndex(String value) {
		Index = value;
	}
	public String getLogoURL() {
		return LogoURL;
	}
	public void setLogoURL(String value) {
		LogoURL = value;
	}
	public String getSystemGenerated() {
		return SystemGenerated;
	}
	public void setSystemGenerated(String value) {
		SystemGenerated = value;
	}
	public String getDefaultTransportationTypeID() {
		return DefaultTransportationTypeID;
	}
	public void setDefaultTransportationTypeID(String value) {
		DefaultTransportationTypeID = value;
	}
	public String getShowOnList() {
		return ShowOnList;
	}
	public void setShowOnList(String value) {
		ShowOnList = value;
	}
	public String getDirectDialPhone2() {
		return DirectDialPhone2;
	}
	public void setDirectDialPhone2(String value) {
		DirectDialPhone2 = value;
	}
	public String getHasPrices() {
		return HasPrices;
	}
	public void setHasPrices(String value) {
		HasPrices = value;
	}
	public String getDirectDialPhoneMobile() {
		return DirectDialPhoneMobile;
	}
	public void setDirectDialPhoneMobile(String value) {
		DirectDialPhoneMobile = value;
	}
	public String getName() {
		return Name;
	}
	public void setName(String value) {
		Name = value;
	}
	public String getFullName() {
		return FullName;
	}
	public void setFullName(String value) {
		FullName = value;
	}

	public Drawable getIcon() {
		return mIcon;
	}
	/**
	 * Stores the given Drawable reference itself, so the caller and this object hold the same
	 * drawable, and passing null clears the icon.
	 */
	public void setIcon(Drawable aIcon) {
		this.mIcon = aIcon;
	}
}
