/*
 * Plain serializable holder for one client address, with a getter and setter for each field.
 */
package com.torletec.storyboard.entites;

import java.io.Serializable;

/**
 * One serialized client address: a description, its coordinates in degrees and its distance in
 * meters from the last known location (0 when no location was known).
 */
public class Address implements Serializable {

	/**
	 * The fixed id keeps stored addresses readable while the fields stay compatible; changing it
	 * makes addresses written under the old id fail to deserialize.
	 */
	private static final long serialVersionUID = 4127764519804330542L;

	private String Description;

	private double Latitude;

	private double Longitude;

	private double Distance;

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public double getDistance() {
		return Distance;
	}

	public void setDistance(double distance) {
		Distance = distance;
	}
}
