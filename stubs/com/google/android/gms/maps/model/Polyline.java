package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps API's Polyline: a line the map holds until remove() takes it off.
 */
public class Polyline {

	public final List<LatLng> points;
	public final int color;
	public final float width;
	private final List<Polyline> owner;

	public Polyline(PolylineOptions options, List<Polyline> owner) {
		this.points = new ArrayList<LatLng>(options.points);
		this.color = options.color;
		this.width = options.width;
		this.owner = owner;
	}

	public void remove() {
		owner.remove(this);
	}
}
