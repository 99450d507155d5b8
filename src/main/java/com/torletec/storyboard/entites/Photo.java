/*
 * A serializable photo record: an id, one image path per screen orientation, caption text, a list
 * of links and a flag about inheriting parent info. It only stores values; choosing a path by
 * orientation or applying the flag happens elsewhere.
 */
package com.torletec.storyboard.entites;

import java.io.Serializable;
import java.util.ArrayList;

public class Photo implements Serializable {

	private static final long serialVersionUID = -7953544949311802964L;

	private int PhotoID;

	/**
	 * The two paths are independent; either may be null if only one orientation was given.
	 */
	private String PortraitPhotoPath;

	private String LandscapePhotoPath;

	private String Text;
	
	/**
	 * Stays null until set; the getter returns this same list, not a copy.
	 */
	private ArrayList<URL> URLs;
	
	//#region Inheritance Properties
	private boolean InheritParentInfo;
	//#endregion
	
	public int getPhotoID() {
		return PhotoID;
	}

	public void setPhotoID(int photoID) {
		PhotoID = photoID;
	}

	public String getPortraitPhotoPath() {
		return PortraitPhotoPath;
	}

	public void setPortraitPhotoPath(String portraitPhotoPath) {
		PortraitPhotoPath = portraitPhotoPath;
	}

	public String getLandscapePhotoPath() {
		return LandscapePhotoPath;
	}

	public void setLandscapePhotoPath(String landscapePhotoPath) {
		LandscapePhotoPath = landscapePhotoPath;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public ArrayList<URL> getURLs() {
		return URLs;
	}

	public void setURLs(ArrayList<URL> urls) {
		URLs = urls;
	}

	public boolean isInheritParentInfo() {
		return InheritParentInfo;
	}

	public void setInheritParentInfo(boolean inheritParentInfo) {
		InheritParentInfo = inheritParentInfo;
	}
}
