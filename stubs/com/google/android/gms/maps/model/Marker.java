package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API's Marker: a marker the map holds.
 */
public class Marker {

	public final LatLng position;

	public Marker(MarkerOptions options) {
		position = options.position;
	}
}
