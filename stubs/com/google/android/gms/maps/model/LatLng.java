package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API's LatLng (no registry serves the Maps SDK): a point on the earth in
 * degrees.
 */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
