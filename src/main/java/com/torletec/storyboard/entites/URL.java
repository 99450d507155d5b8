package com.torletec.storyboard.entites;

import java.io.Serializable;

/**
 * A serializable link record with its own id, value, icon file name, label, numeric type and an
 * SMS flag. It is a different class from java.net.URL, so files using both must refer to one by
 * its full name.
 */
public class URL implements Serializable {

	private static final long serialVersionUID = 3601488447336897343L;

	private int UrlID;

	private String UrlValue;

	private String IconFileName;

	private String Label;

	/**
	 * Plain int defaulting to 0; no set of allowed values is checked here.
	 */
	private int Type;
	
	/**
	 * Boxed, so it can be null; unboxing it into a boolean when null throws NullPointerException.
	 */
	private Boolean IsSMSPhoneNumber;

	public int getUrlID() {
		return UrlID;
	}

	public void setUrlID(int urlID) {
		UrlID = urlID;
	}

	public String getUrlValue() {
		return UrlValue;
	}

	public void setUrlValue(String urlValue) {
		UrlValue = urlValue;
	}

	public String getIconFileName() {
		return IconFileName;
	}

	public void setIconFileName(String iconFileName) {
		IconFileName = iconFileName;
	}

	public String getLabel() {
		return Label;
	}

	public void setLabel(String label) {
		Label = label;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public Boolean getIsSMSPhoneNumber() {
		return IsSMSPhoneNumber;
	}

	public void setIsSMSPhoneNumber(Boolean isSMSPhoneNumber) {
		IsSMSPhoneNumber = isSMSPhoneNumber;
	}
}
