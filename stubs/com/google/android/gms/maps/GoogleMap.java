package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps API's GoogleMap, a renderer this machine cannot have. It keeps the map
 * type, the camera, and the lines and markers added; it projects with the camera and its view's
 * size, and a snapshot draws the lines and markers on a bitmap of the view's size.
 */
public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_TERRAIN = 3;

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final List<Polyline> lines = new ArrayList<Polyline>();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL;
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;
	private View view;

	void setView(View view) {
		this.view = view;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
		redraw();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		return new Projection(target, zoom, view.getWidth(), view.getHeight());
	}

	/**
	 * The camera jumps to the new centre and zoom at once, where the Maps API moves it through an
	 * animation.
	 */
	public void animateCamera(CameraUpdate update) {
		target = update.target;
		zoom = update.zoom;
		redraw();
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(options, lines);
		lines.add(line);
		redraw();
		return line;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		redraw();
		return marker;
	}

	public void clear() {
		lines.clear();
		markers.clear();
		redraw();
	}

	/**
	 * The bitmap holds only the background, lines and markers and no map tiles; the callback still
	 * runs later on the main thread.
	 */
	public void snapshot(final SnapshotReadyCallback callback) {
		final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap), view.getWidth(), view.getHeight());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSnapshotReady(bitmap);
			}
		});
	}

	private void redraw() {
		if (view != null) {
			view.invalidate();
		}
	}

	void draw(Canvas canvas, int width, int height) {
		canvas.drawColor(mapType == MAP_TYPE_TERRAIN ? Color.rgb(0xdd, 0xe8, 0xc8) : Color.rgb(0xee, 0xee, 0xe6));
		Projection projection = new Projection(target, zoom, width, height);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		for (Polyline line : lines) {
			paint.setColor(line.color);
			paint.setStrokeWidth(line.width);
			Path path = new Path();
			for (int i = 0; i < line.points.size(); i++) {
				Point p = projection.toScreenLocation(line.points.get(i));
				if (i == 0) {
					path.moveTo(p.x, p.y);
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			canvas.drawPath(path, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.RED);
		// Markers show as red dots of radius 8 rather than the Maps API's marker icons.
		for (Marker marker : markers) {
			Point p = projection.toScreenLocation(marker.position);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}
}
