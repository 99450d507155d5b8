/*
 * A serializable bag of per-client display settings: addresses, background colour or image, about
 * text, image and link lists, logo, splash and about image names, contact e-mail, SMS body and two
 * numeric style choices. It has no logic; each field is read and written through a plain getter
 * and setter.
 */
package com.torletec.storyboard.entites;

import java.io.Serializable;
import java.util.ArrayList;

public class ClientInfo implements Serializable {

	/**
	 * A fixed serial version lets earlier serialized copies still be read after compatible field
	 * changes; changing it makes them unreadable.
	 */
	private static final long serialVersionUID = -5386482300855219289L;

	private ArrayList<Address> Addresses;
	/**
	 * Held as text, not parsed here; any colour format check happens wherever it is read.
	 */
	private String BackgroundColor;
	private String AboutText;
	private String LogoImageName;
	private String backgroundImage;
	
	private String splashScreenImageName;
	
	private String aboutImageName;
	
	/**
	 * Both ids default to 0 until set; nothing here limits their range.
	 */
	private int TapAnimationId;
	private int MainMenuStyleId;
	
	private String emailAddress;
	private String smsBody;

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getSmsBody() {
		return smsBody;
	}

	public void setSmsBody(String smsBody) {
		this.smsBody = smsBody;
	}

	public String getAboutImageName() {
		return aboutImageName;
	}

	public void setAboutImageName(String aboutImageName) {
		this.aboutImageName = aboutImageName;
	}

	public String getSplashScreenImageName() {
		return splashScreenImageName;
	}

	public void setSplashScreenImageName(String splashScreenImageName) {
		this.splashScreenImageName = splashScreenImageName;
	}

	/**
	 * The list getters below hand back this stored list itself, so changes a caller makes show up
	 * in this object.
	 */
	private ArrayList<URL> AboutURLs;

	
	public ArrayList<Address> getAddresses() {
		return Addresses;
	}

	public void setAddresses(ArrayList<Address> addresses) {
		Addresses = addresses;
	}

	public String getBackgroundColor() {
		return BackgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		BackgroundColor = backgroundColor;
	}

	public String getAboutText() {
		return AboutText;
	}

	public void setAboutText(String aboutText) {
		AboutText = aboutText;
	}

	public ArrayList<URL> getAboutURLs() {
		return AboutURLs;
	}

	public void setAboutURLs(ArrayList<URL> aboutURLs) {
		AboutURLs = aboutURLs;
	}
	
	public String getLogoImageName() {
		return LogoImageName;
	}

	public void setLogoImageName(String logoImageName) {
		LogoImageName = logoImageName;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}
	
	public int getTapAnimationId() {
		return TapAnimationId;
	}

	public void setTapAnimationId(int tapAnimationId) {
		TapAnimationId = tapAnimationId;
	}
	
	public int getMainMenuStyleId() {
		return MainMenuStyleId;
	}

	public void setMainMenuStyleId(int mainMenuStyleId) {
		MainMenuStyleId = mainMenuStyleId;
	}
}
