package de.galralia.cabone.entity;

import java.io.Serializable;

/**
 * A position in decimal degrees: negative latitudes lie south, negative longitudes west.
 */
public class GeoCoordinates implements Serializable {
	private static final long serialVersionUID = 1L;

	private final double latitude;
	private final double longitude;

	public GeoCoordinates(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Log form {lat:52.5,lon:13.25}.
	 */
	@Override
	public String toString() {
		return "{lat:" + latitude + ",lon:" + longitude + "}";
	}
}
