// Stand-in for Google Play services' analytics (no registry here serves it): trackers only log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * The configuration resource is not read: the stand-in sends nowhere.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
