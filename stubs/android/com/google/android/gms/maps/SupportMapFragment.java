// Stand-in for Google Play services' map fragment (no registry here serves it): it draws no map,
// only a plain area, and its GoogleMap keeps and logs the markers and the camera.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View area = new View(getActivity());
		area.setBackgroundColor(Color.parseColor("#cfe3c8"));
		return area;
	}

	public GoogleMap getMap() {
		return map;
	}
}
