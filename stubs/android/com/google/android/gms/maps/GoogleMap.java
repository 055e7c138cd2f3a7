// Stand-in for Google Play services' map: it keeps its markers and camera and logs them under the
// tag "GoogleMap"; nothing is drawn.
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private static final String TAG = "GoogleMap";

	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private CameraUpdate camera;

	public void setMapType(int type) {
		Log.d(TAG, "map type " + type);
	}

	public void setMyLocationEnabled(boolean enabled) {
		Log.d(TAG, "my location " + enabled);
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
		Log.d(TAG, "marker " + markers.size() + ": " + options);
	}

	public void animateCamera(CameraUpdate update) {
		camera = update;
		Log.d(TAG, "camera " + camera);
	}
}
