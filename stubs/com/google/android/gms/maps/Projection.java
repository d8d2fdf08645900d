package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Maps API's Projection: turns view pixels into LatLng and back with the Web
 * Mercator projection, from the camera's centre and zoom and the view's size.
 */
public class Projection {

	private static final int TILE_SIZE = 256;

	private final double worldSize;
	private final double centerX;
	private final double centerY;
	private final int width;
	private final int height;

	/**
	 * Only centre, zoom and view size enter here, so bearing and tilt, which the Maps API's
	 * projection accounts for, play no part.
	 */
	Projection(LatLng target, float zoom, int width, int height) {
		this.worldSize = TILE_SIZE * Math.pow(2, zoom);
		this.centerX = worldX(target.longitude);
		this.centerY = worldY(target.latitude);
		this.width = width;
		this.height = height;
	}

	private double worldX(double longitude) {
		return (longitude + 180) / 360 * worldSize;
	}

	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	public LatLng fromScreenLocation(Point point) {
		double x = centerX + point.x - width / 2.0;
		double y = centerY + point.y - height / 2.0;
		double longitude = x / worldSize * 360 - 180;
		double n = Math.PI * (1 - 2 * y / worldSize);
		double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(latitude, longitude);
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(worldX(location.longitude) - centerX + width / 2.0),
				(int) Math.round(worldY(location.latitude) - centerY + height / 2.0));
	}
}
