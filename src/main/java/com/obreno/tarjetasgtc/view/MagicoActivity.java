/*
 * Promotions tab view: once inflated, it loads its layout into itself, records the visit with the
 * server and Analytics, and places a CalendarComponent that fills the calendar container.
 * fechaSeleccionada turns a chosen date into a year-month-day string and hands it to the Home
 * activity that hosts the view. The hosting context must be a Home, because onFinishInflate casts
 * it. onFinishInflate must also run before isTablet or fechaSeleccionada, which use the home field
 * it sets.
 */
package com.obreno.tarjetasgtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obreno.tarjetasgtc.utility.UtilityDate;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi")
public class MagicoActivity extends LinearLayout {
	LinearLayout calendarLayout;
	CalendarComponent calendarComponent;

	/**
	 * Host activity, taken from the view's context; null until onFinishInflate runs.
	 */
	private Home home;

	private ImageView imageView;
	private ProgressBar pBar;

	ImageLoader imageLoader;

	public String uuid;
	public String api;

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}
	/**
	 * Trackers cached by id; getTracker fills this map lazily.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public MagicoActivity(Context context) {
		super(context);
	}

	/**
	 * Creates each tracker on first request from the tracker configuration and returns the cached
	 * one afterwards; synchronized so concurrent first calls create only one.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(getContext());
			Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker(R.xml.global_tracker)
					: (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.global_tracker)
							: analytics.newTracker(R.xml.global_tracker);
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}

	/**
	 * Inflates R.layout.magico into this view before any findViewById lookup, which would
	 * otherwise find no children.
	 */
	public void onFinishInflate() {

		LayoutInflater.from(getContext()).inflate(R.layout.magico, this);

		// Throws ClassCastException if the view's context is not a Home.
		home = (Home) getContext();

		calendarLayout = (LinearLayout) findViewById(R.id.calendar);

		saveHistorial();

		initImageLoader();

		ocultarProgress();

		Tracker t = getTracker(TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName("Promociones");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		// The calendar fills its container in both directions; its own onFinishInflate is called
		// before it is added, so its content exists when attached.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		calendarComponent = new CalendarComponent(getContext(), this);
		calendarComponent.onFinishInflate();

		calendarLayout.addView(calendarComponent, param);


		UtilityDate uDate = new UtilityDate();
		uDate.primerDiaDelMes();

	}

	/**
	 * Treats a device with no telephony radio as a tablet: PHONE_TYPE_NONE returns true, and any
	 * GSM, CDMA or SIP phone type returns false.
	 */
	public boolean isTablet() {
		TelephonyManager manager = (TelephonyManager) home
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			return false;
		} else {
			return true;
		}
	}

	private void ocultarProgress() {
	}

	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				getContext()).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache()).threadPoolSize(5);

		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}


	/**
	 * Builds the date without zero padding: day 5, month 3, year 2014 give "2014-3-5"; the month
	 * is passed through unchanged, so the caller decides its base.
	 */
	public void fechaSeleccionada(int dia, int mes, int ano) {
		home.mapaMagicoStart(ano + "-" + mes + "-" + dia);
	}

	/**
	 * Reads uuid and api from preferences, empty when missing, then posts a save_activity record
	 * with this view's action text on its own thread, logging the response or the error.
	 */
	public void saveHistorial() {
		SharedPreferences settings = getContext().getSharedPreferences(
				"SETTINGS", Context.MODE_PRIVATE);
		uuid = settings.getString("uuid", "");
		api = settings.getString("api", "");
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		Thread th = new Thread(new Runnable() {
			public void run() {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("requestID",
						"save_activity"));
				nameValuePairs.add(new BasicNameValuePair("uuid", "" + uuid));
				nameValuePairs.add(new BasicNameValuePair("api", "" + api));
				nameValuePairs.add(new BasicNameValuePair("accion",
						"Ingreso a la promociones."));

				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(
							"https://service.example/tarjetasgtc2/resourcePHP/geoposition.php");
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					Log.d("HTTP", "HTTP: OK");

					BufferedReader r = new BufferedReader(
							new InputStreamReader(is));
					StringBuilder total = new StringBuilder();
					String line;
					while ((line = r.readLine()) != null) {
						total.append(line);
					}
					Log.d("DEBUG", "====> RESULT HISTORY:" + total.toString());
				} catch (Exception e) {
					Log.e("HTTP", "Error in http connection " + e.toString());

				}
			}
		});
		th.start();
	}

}
