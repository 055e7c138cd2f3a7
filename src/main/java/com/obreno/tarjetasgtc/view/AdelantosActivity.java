/*
 * Shows a full-size image loaded from UtilityCommon.urlImageAdelantos, hides its progress bar on a
 * timer, and reports the visit twice: as an analytics screen view and as a form POST to the
 * backend. All of this happens in onFinishInflate, in a fixed order: analytics hit, layout
 * inflation, image-loader setup, progress timer, image display, then the history request. The
 * image loader is the library's process-wide singleton, so the configuration applied here is
 * shared with every caller of ImageLoader.getInstance.
 */
package com.obreno.tarjetasgtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obreno.tarjetasgtc.utility.UtilityCommon;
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
public class AdelantosActivity extends LinearLayout {

	public String uuid, api;
	// Google Analytics
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}
	
	/**
	 * Synchronized so that two callers asking for the same key cannot both miss the cache and
	 * create separate trackers. The first call for a key builds the tracker from
	 * R.xml.global_tracker, and later calls return the cached one.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
 
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(getContext());
            Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics
                    .newTracker(R.xml.global_tracker)
                    : (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics
                            .newTracker(R.xml.global_tracker) : analytics
                            .newTracker(R.xml.global_tracker);
            mTrackers.put(trackerId, t);
 
        }
        return mTrackers.get(trackerId);
    }
	//VARIABLES DE la clase
	private ImageView imageView;
	ImageLoader imageLoader;
	private ProgressBar pBar;

	public AdelantosActivity(Context context) {
		super(context);
	}

	@Override
	public void onFinishInflate() {

		// The hit is sent before the layout is inflated, so it is recorded even if a later step
		// throws.
		Tracker t = getTracker(TrackerName.APP_TRACKER);
		t.setScreenName("Adelantos");
		t.send(new HitBuilders.AppViewBuilder().build());
        
		//Inflamos el layout adelantos.xml y asignamos este LinearLayout.
		LayoutInflater.from(getContext()).inflate(R.layout.adelantos, this);
		
		// Must run before displayImage below, because this call is what assigns the imageLoader
		// field; without it the display call would use a null field.
		initImageLoader();
		
		//RELACIONAMOS VARIABLES CON SUS COMPONENTES DEL LAYOUT
		ocultarProgress();
		// These lookups only work after the inflate call above has added the layout's children to
		// this view; before that, findViewById returns null.
		FrameLayout contentLayout = (FrameLayout) findViewById(R.id.adelanto_content);
		imageView = (ImageView) findViewById(R.id.adelanto_imageview);
		
		//SETEAMOS LA IMAGE EN EL COMPONENTE IMAGEVIEW
		imageLoader.displayImage(UtilityCommon.urlImageAdelantos, imageView);
		
		//AJUSTES DE TAMANO AL CONTENT FRAMELAYOUT
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Replaces the frame's layout parameters so that it fills this view in both directions.
		contentLayout.setLayoutParams(params);
		
		// Runs last. It reads its ids from preferences and returns at once, leaving the network
		// work to a background thread.
		saveHistorial();
        
	}	
	
	/**
	 * Hides the progress bar a fixed 2000 ms after this call, whether or not the image has
	 * finished loading by then.
	 */
	private void ocultarProgress() {
		pBar = (ProgressBar) findViewById(R.id.progressBar1);
        
        // The no-argument Handler binds to the calling thread's Looper. Because this runs from
        // onFinishInflate on the UI thread, the Runnable also runs there, where changing a view's
        // visibility is allowed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() { 
             public void run() { 
                  pBar.setVisibility(GONE);
             } 
        }, 2000);

	}

	/**
	 * Images are decoded downsampled by an integer factor and stored as RGB_565, which uses 2
	 * bytes per pixel instead of 4, so a 1000×1000 image takes about 2 MB rather than 4 MB. The
	 * weak-reference memory cache lets the garbage collector drop bitmaps under memory pressure,
	 * and up to five images load in parallel.
	 */
	private void initImageLoader() {
		//@formatter:off
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheOnDisc()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		//@formatter:on
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				getContext())
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache()).threadPoolSize(5);

		ImageLoaderConfiguration config = builder.build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
	
	public void saveHistorial(){
		// Both values fall back to an empty string when the keys were never stored, so the request
		// is still sent, just with empty fields.
		SharedPreferences settings = getContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		uuid = settings.getString("uuid", "");
		api = settings.getString("api", "");
		
		// Sets the policy of the calling thread so that every operation is permitted; the request
		// itself runs on the new thread below.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	     .permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// uuid and api are assigned before start(), and Thread.start guarantees that the new
		// thread sees those writes.
		new Thread(new Runnable() {
            @Override
            public void run() {
            	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Four form fields are sent URL-encoded: a fixed requestID, the two stored ids,
				// and a fixed description of this visit.
				nameValuePairs.add(new BasicNameValuePair("requestID", "save_activity"));
				nameValuePairs.add(new BasicNameValuePair("uuid", uuid+""));
				nameValuePairs.add(new BasicNameValuePair("api", api+""));
				nameValuePairs.add(new BasicNameValuePair("accion", "Ingreso a Adelantos."));
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost("https://backend.example/app/resourcePHP/geoposition.php");
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					Log.d("HTTP","HTTP: OK");
			
					// The whole response body is read into one string only so it can be logged;
					// line breaks are dropped because readLine strips them.
					BufferedReader r = new BufferedReader(new InputStreamReader(is));
					StringBuilder total = new StringBuilder();
					String line;
					while ((line = r.readLine()) != null) {
					    total.append(line);
					}
					Log.d("DEBUG", "====> RESULT HISTORY:" + total.toString());
				}catch (Exception e) {
					Log.e("HTTP", "Error in http connection "+e.toString());
				}
            }
        }).start();
	
	}
}
