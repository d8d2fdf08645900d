package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API's MarkerOptions: where a marker goes and how it looks.
 */
public class MarkerOptions {

	LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions alpha(float alpha) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		return this;
	}
}
