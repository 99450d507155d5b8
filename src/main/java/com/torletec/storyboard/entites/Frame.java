/*
 * A serializable frame record holding an id, a sort position and up to three photos (main, upper
 * and lower). It only stores and returns values.
 */
package com.torletec.storyboard.entites;

import java.io.Serializable;

public class Frame implements Serializable {

	private static final long serialVersionUID = -698381178039166108L;

	private int FrameID;
	
	/**
	 * Nothing in this class orders frames by this value; it is only stored.
	 */
	private int SortOrder;

	/**
	 * Each photo stays null until its setter is called, so readers must allow for any of the three
	 * being absent.
	 */
	private Photo MainPhoto;

	private Photo UpperPhoto;

	private Photo LowerPhoto;

	public int getFrameID() {
		return FrameID;
	}

	public void setFrameID(int frameID) {
		FrameID = frameID;
	}
	
	public int getSortOrder() {
		return SortOrder;
	}

	public void setSortOrder(int sortOrder) {
		SortOrder = sortOrder;
	}

	public Photo getMainPhoto() {
		return MainPhoto;
	}

	public void setMainPhoto(Photo mainPhoto) {
		MainPhoto = mainPhoto;
	}

	public Photo getUpperPhoto() {
		return UpperPhoto;
	}

	public void setUpperPhoto(Photo upperPhoto) {
		UpperPhoto = upperPhoto;
	}

	public Photo getLowerPhoto() {
		return LowerPhoto;
	}

	public void setLowerPhoto(Photo lowerPhoto) {
		LowerPhoto = lowerPhoto;
	}
}
