// Stand-in for Google Play services' marker options: position, title and snippet.
package com.google.android.gms.maps.model;

public class MarkerOptions {

	private LatLng position;
	private String title;
	private String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	@Override
	public String toString() {
		return title + " (" + snippet + ") at " + position;
	}
}
