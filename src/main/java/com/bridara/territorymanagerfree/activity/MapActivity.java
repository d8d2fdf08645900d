/*
 * Lets the user sketch freehand lines over a Google map for one territory and save a snapshot as
 * that territory's image. onCreate reads the TerritoryItem extra, loads the toolbar animations,
 * wires the buttons and a touch listener on the overlay layout, then calls setUpMap. toggleMenu
 * switches between map mode and drawing mode and swaps the map toolbar for the drawing toolbar. In
 * drawing mode, touches become LatLng points in values, and each finished stroke becomes a
 * Polyline kept in lines so it can be undone. Saving takes a map snapshot, writes it as a PNG to
 * external storage and stores the file path on the territory through TerritoryDataSource.
 */
package com.bridara.territorymanagerfree.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.brilalio.territorymanager.R;
import com.brilalio.territorymanagerfree.data.TerritoryDataSource;
import com.brilalio.territorymanagerfree.data.TerritoryItem;
import com.bridara.territorymanagerfree.utils.Toaster;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapActivity extends Activity{
	
	private static final LatLng US = new LatLng(38.8833, 77.0167);
	private static final String TAG = "MapActivity";
	
	private GoogleMap map;
	private TerritoryItem terItem;
	private TerritoryDataSource tds;
	private FrameLayout frameMap;
	private double latitude;
	private double longitude;
	/**
	 * Points of the stroke in progress; emptied at each ACTION_DOWN and turned into one polyline
	 * at ACTION_UP.
	 */
	private List<LatLng> values;
	private List<Polyline> lines; // used to save Polylines so they can be removed
	/**
	 * True while drawing mode is on. The touch listener returns this value, so the overlay
	 * consumes touches only in that mode.
	 */
	private boolean isMapMoveable;
	private Projection projection;
	private ImageButton changeMapButton;
	private ImageButton drawOnMapButton;
	private ImageButton saveMapButton;
	private ImageButton goToMyLocationButton;
	private ImageButton cancelDrawingButton;
	private ImageButton undoButton;
	private ImageButton doneDrawingButton;
	private LinearLayout mapToolbar;
	private LinearLayout drawToolbar;
	/**
	 * toggleMenu flips this together with isMapMoveable, so drawing mode always goes with the map
	 * toolbar hidden.
	 */
	private boolean isToolBarVisible;
	private Animation showAnimation;
	private Animation hideAnimation;
	private Animation inOutAnimation;
	private OvershootInterpolator interpolator;
	private Bitmap mapBitmap;
	private Toaster toaster;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity starts in map mode with the map toolbar shown; the drawing toolbar and done
		// button are hidden below to match.
		isMapMoveable = false;
		isToolBarVisible = true;
		toaster = new Toaster(this);
		// The launching intent must carry extras holding a TerritoryItem under this key; the
		// snapshot callback reads and updates it.
		terItem = getIntent().getExtras().getParcelable("data.TerritoryItem");
		tds = new TerritoryDataSource(this);		
		
		// A tension of 10 makes the toolbar animations overshoot strongly before settling.
		interpolator = new OvershootInterpolator(10);
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.show_menu);
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_menu);
		inOutAnimation = AnimationUtils.loadAnimation(this, R.anim.in_out_anim);
		showAnimation.setInterpolator(interpolator);
		hideAnimation.setInterpolator(interpolator);
		inOutAnimation.setInterpolator(interpolator);
		
		values = new ArrayList<LatLng>();
		lines = new ArrayList<Polyline>();
		
		setContentView(R.layout.activity_map_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
				
		mapToolbar = (LinearLayout) findViewById(R.id.map_toolbar);
		
		drawToolbar = (LinearLayout) findViewById(R.id.drawing_toolbar);
		drawToolbar.setVisibility(View.INVISIBLE);
		
		doneDrawingButton = (ImageButton) findViewById(R.id.done_drawing_button);
		doneDrawingButton.setVisibility(View.INVISIBLE);
		doneDrawingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves drawing mode and brings back the map toolbar.
				doneDrawingButton.startAnimation(inOutAnimation); 
				toggleMenu();
			}
		});
		
		frameMap = (FrameLayout) findViewById(R.id.free_draw_layout);
		frameMap.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				// returns x and y co-ordinates
				float x = event.getX();
				float y = event.getY();
				// Without a map there is nothing to project the touch onto.
				if (map == null) return isMapMoveable;
				
				// converts them to an int
				int x_co = Math.round(x);
				int y_co = Math.round(y);
				
				// creates a point with the converted co-ordinates
				Point x_y_points = new Point(x_co, y_co);
				
				// converts the above point to an absolute
				// latitude and longitude
				LatLng latLng = 
						map.getProjection().fromScreenLocation(x_y_points);
				
				latitude = latLng.latitude;
				longitude = latLng.longitude;
				
				int action = event.getAction();
				
				switch(action){
				
				case MotionEvent.ACTION_DOWN:
					// Empties the list so that each press starts a new stroke.
					values.removeAll(values);
					values.add(new LatLng(latitude, longitude));
					break;
					
				case MotionEvent.ACTION_MOVE:
					values.add(new LatLng(latitude, longitude));
					break;
					
				// Example: DOWN, three MOVEs and UP give five points in one polyline. Outside
				// drawing mode the points are thrown away instead.
				case MotionEvent.ACTION_UP:
					values.add(new LatLng(latitude, longitude));
					
					if(isMapMoveable)
						drawMap();
					else
						values.clear();
					break;
					
				default:
					break;

				}
				
				return isMapMoveable;
			}
		});
		
		changeMapButton = (ImageButton) findViewById(R.id.change_map_type_button);
		changeMapButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(map != null){
					// Toggles between normal and terrain; any other type switches to normal.
					// setUpMap starts the map in terrain.
					if(map.getMapType() == GoogleMap.MAP_TYPE_NORMAL)
						map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
					else
						map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
				
			}
		});
		
		drawOnMapButton = (ImageButton) findViewById(R.id.draw_on_map_button);
		drawOnMapButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				toggleMenu();
			}
		});
		
		goToMyLocationButton = (ImageButton) findViewById(R.id.go_to_my_location_button);
		goToMyLocationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(map != null) {
                    // Uses enabled providers only and centres on the first available fix at zoom
                    // 14; it does nothing when no fix exists.
                    Location location = getLastKnownLocation(true);
                    if(location != null) {
                        Log.i("MAPACTIVITY", "Lat: " + location.getLatitude() + " Lon: " + location.getLongitude());
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));

                    }

                }					
			}
		});
		
		saveMapButton = (ImageButton) findViewById(R.id.save_map_button);
		saveMapButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The snapshot arrives later in mapBitmapCallback, which does the writing.
				map.snapshot(mapBitmapCallback);
			}
		});
		
		undoButton = (ImageButton) findViewById(R.id.undo_button);
		undoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				undoLine();
				
			}
		});
		
		cancelDrawingButton = (ImageButton) findViewById(R.id.cancel_drawing_button);
		cancelDrawingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// map.clear removes every overlay, including the location marker added in
				// setUpMap, and then drawing mode is left.
				clearAllLines();
				toggleMenu();
				
			}
		});
		
		setUpMap();
	}
	
	private void clearAllLines(){
		
		map.clear();
		
	}
	
	private void toggleMenu(){
		Log.i(TAG, "ToggleMenu called");
		
		// Inverts the mode flag; the toolbar swap below runs on the same call, so both change
		// together.
		if(!isMapMoveable){
			
			isMapMoveable = true;
		
		}else{

				isMapMoveable = false;
			
		}
		
		if(isToolBarVisible){
			
			hideToolBar();
			isToolBarVisible = false;
			
		}else{
			
			showToolBar();
			isToolBarVisible = true;
		}
		
		
	}
	
	private void hideToolBar(){
		
		// The animations are shared objects across three views, so they are reset and cleared
		// before being started again to avoid a half-run animation carrying over.
		showAnimation.reset();
		hideAnimation.reset();

		doneDrawingButton.clearAnimation();
		drawToolbar.clearAnimation();
		mapToolbar.clearAnimation();
		
		doneDrawingButton.startAnimation(showAnimation);
		doneDrawingButton.setVisibility(View.VISIBLE);
		
		drawToolbar.startAnimation(showAnimation);
		drawToolbar.setVisibility(View.VISIBLE);
		
		mapToolbar.startAnimation(hideAnimation);
		mapToolbar.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * Mirror of hideToolBar: hides the drawing controls and brings back the map toolbar.
	 */
	private void showToolBar(){
			
		showAnimation.reset();
		hideAnimation.reset();
		
		doneDrawingButton.clearAnimation();
		drawToolbar.clearAnimation();
		mapToolbar.clearAnimation();
		
		doneDrawingButton.startAnimation(hideAnimation);
		doneDrawingButton.setVisibility(View.INVISIBLE);
		
		drawToolbar.startAnimation(hideAnimation);
		drawToolbar.setVisibility(View.INVISIBLE);
		
		mapToolbar.startAnimation(showAnimation);
		mapToolbar.setVisibility(View.VISIBLE);
		
	}
	
	private void drawMap(){
		
		// Builds one polyline from the current stroke points, 7 pixels wide. It is drawn only if
		// the map exists.
		PolylineOptions options = new PolylineOptions();
		options.addAll(values);
		options.color(getResources().getColor(R.color.transparent_blue));
		options.width(7);
		
		if(map != null){
			
			Polyline line = map.addPolyline(options);
			lines.add(line);
			
		}
		
		
	}
	
	/**
	 * Removes the most recently drawn polyline from both the list and the map (last in, first
	 * out). It does nothing when no lines remain.
	 */
	private void undoLine(){
		
		Log.d(TAG, "Lines size: " + lines.size());
		if(lines.size() > 0){
			
			Polyline line = lines.get(lines.size() -1);
			lines.remove(line);
			line.remove();			
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		   switch (item.getItemId())
		    {
		     case android.R.id.home:
		    	 
		    	 // Home reports a cancelled result to the caller, even if a map was saved during
		    	 // this visit.
		    	 setResult(Activity.RESULT_CANCELED);
		    	 this.finish();		    	
		
		    }
		   return true;
	}
	
	private void setUpMap(){
		
				
		// getMap can return null. In that case map stays unset, and the handlers that check for
		// null do nothing.
		if (map == null) {
			// Try to obtain the map from the MapFragment.
			map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
			
			if (map != null) {
				map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				map.getUiSettings().setAllGesturesEnabled(true);
				map.getUiSettings().setCompassEnabled(false);

				// When a fix exists, a flat marker is dropped at the last known location and the
				// camera zooms there at level 14.
				Location location = getLastKnownLocation(true);
	            if(location != null) {
	            	Log.i("MAPACTIVITY", "Lat: " + location.getLatitude() + " Lon: " + location.getLongitude());
					map.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), 
                                                                          location.getLongitude()))
                                                                          .alpha(0.8f)
                                                                          .draggable(false)
                                                                          .flat(true));
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));

	            }
					
				}
			}
		}
	
	/**
	 * Returns the first non-null last-known fix in the order the providers are listed. It returns
	 * null when no provider has one, including when the list is empty.
	 */
	private Location getLastKnownLocation(boolean enabledProvidersOnly) {
        LocationManager locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = locMan.getProviders(enabledProvidersOnly);
        for(String provider : providers) {
            Location loc = locMan.getLastKnownLocation(provider);
            if(loc != null) {
                return loc;
            }
        }

        return null;
    }
	
	private GoogleMap.SnapshotReadyCallback mapBitmapCallback =
		new GoogleMap.SnapshotReadyCallback() {
			
			@Override
			public void onSnapshotReady(Bitmap bitmap) {		
				
				
				// The progress dialog stays up while the file is written and the database updated.
				ProgressDialog progressDialog =
	                      ProgressDialog.show(MapActivity.this, "", "Saving...");
				
		        File outDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "//JW Territory Servant//Maps");
	            if(!outDirectory.exists()) {
	                outDirectory.mkdirs();
	            }

	            // The name includes the territory number, so saving again for the same territory
	            // overwrites one file; territory 12 gives "Territory 12 Map.png".
	            File outFile = new File(outDirectory.getPath() + "//Territory " + terItem.getTerritoryNumber() + " Map.png");
	            FileOutputStream fos;
				try {
					fos = new FileOutputStream(outFile);
					// PNG is lossless, so the quality argument of 90 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.close();
					// The path is set on the item only after the write succeeds, and it is then
					// stored through open, update and close.
					terItem.setImage(outFile.getPath());
					
		            tds.open();
		            tds.updateTerritory(terItem);
		            tds.close();
		            
					if(progressDialog.isShowing())
						progressDialog.dismiss();
					
					toaster.makeSuccessCrouton(MapActivity.this, "Map Saved");
					
				} catch (IOException e) {
					e.printStackTrace();
					// On failure the territory's image path is left unchanged and an error message
					// is shown.
					progressDialog.dismiss();
					toaster.makeErrorCrouton(MapActivity.this, "Map Not Saved");
				}
			}

		
	};
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Drops any crouton messages still queued, such as the save result, once the activity is
		// destroyed.
		Crouton.cancelAllCroutons();
	}

}
