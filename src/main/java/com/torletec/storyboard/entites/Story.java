/*
 * A serializable story record: id, title, a banner path per orientation, its list of frames, and
 * image text with a list of links. Frames are kept in whatever list is set; each frame holds its
 * own photos.
 */
package com.torletec.storyboard.entites;

import java.io.Serializable;
import java.util.ArrayList;

public class Story implements Serializable {

	/**
	 * Kept fixed so earlier serialized stories stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 7738338385253431621L;

	private int StoryID;
	
	private String Title;
	
	private String BannerPathPortrait;
	
	private String BannerPathLandscape;

	/**
	 * Null until set; getFrames returns this same list, so callers that add or remove frames
	 * change the story.
	 */
	private ArrayList<Frame> Frames;

	/**
	 * These two fields belong to the story itself, separate from the text and links on each
	 * frame's photos.
	 */
	private String ImageText;
	
	private ArrayList<URL> ImageURLs;

	public int getStoryID() {
		return StoryID;
	}

	public void setStoryID(int storyID) {
		StoryID = storyID;
	}

	public String getBannerPathPortrait() {
		return BannerPathPortrait;
	}

	public void setBannerPathPortrait(String bannerPath) {
		this.BannerPathPortrait = bannerPath;
	}
	
	public String getBannerPathLandscape() {
		return BannerPathLandscape;
	}

	public void setBannerPathLandscape(String bannerPath) {
		this.BannerPathLandscape = bannerPath;
	}

	public ArrayList<Frame> getFrames() {
		return Frames;
	}

	public void setFrames(ArrayList<Frame> frames) {
		Frames = frames;
	}

	public String getImageText() {
		return ImageText;
	}

	public void setImageText(String imageText) {
		ImageText = imageText;
	}

	public ArrayList<URL> getImageURLs() {
		return ImageURLs;
	}

	public void setImageURLs(ArrayList<URL> urLs) {
		ImageURLs = urLs;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}
}
