package com.google.android.gms.maps;

/**
 * Stand-in for the Maps API's UiSettings: the stand-in map keeps the choices and has no gestures
 * or compass to apply them to.
 */
public class UiSettings {

	boolean gesturesEnabled = true;
	boolean compassEnabled = true;

	public void setAllGesturesEnabled(boolean enabled) {
		gesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
