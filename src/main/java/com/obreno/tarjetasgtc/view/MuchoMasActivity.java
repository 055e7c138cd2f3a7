/*
 * A LinearLayout that, once inflated from XML, fills itself with the muchomas layout, loads a
 * remote image into it, sizes its content frame from a shared height value, posts a visit record
 * to a server on a background thread, and sends a Google Analytics screen view. Trackers are
 * created lazily and cached per kind in a map that only the synchronized getTracker touches. The
 * uuid and api fields are read from the "SETTINGS" preferences before the thread starts, and the
 * thread reads them back from those fields. The image loader must be initialised before any image
 * is displayed.
 */
package com.obreno.tarjetasgtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
public class MuchoMasActivity extends LinearLayout{
	
	  /**
	   * Set by saveHistorial just before its thread starts; the thread reads these fields when it
	   * builds the request.
	   */
	  public String uuid,api;
	@SuppressWarnings("unused")
	private ImageView imageView;
	/**
	 * Set by initImageLoader to the library's shared instance, and null until onFinishInflate
	 * calls it.
	 */
	ImageLoader imageLoader;
	
	public MuchoMasActivity(Context context) {
		super(context);
	}
	
	/**
	 * Holds one tracker per kind, filled on demand by getTracker.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	public enum TrackerName {
	    APP_TRACKER, // Tracker used only in this app.
	    GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
	    ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
	 }
	
	
	/**
	 * Returns the cached tracker for the kind, creating and storing it on first request; being
	 * synchronized, two callers cannot both create a tracker for the same kind.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
	    if (!mTrackers.containsKey(trackerId)) {
	        GoogleAnalytics analytics = GoogleAnalytics.getInstance(getContext());
	    	Tracker t = null;
	        // Every tracker kind is built from the same R.xml.global_tracker settings.
	        if (trackerId == TrackerName.APP_TRACKER) {
	        	t = analytics.newTracker(R.xml.global_tracker);
	        } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
	            //R.xml.global_tracker is the resource id containing  Google analytics settings.
	            t = analytics.newTracker(R.xml.global_tracker);
	        } else {
	            t = analytics.newTracker(R.xml.global_tracker);
	        }
	        mTrackers.put(trackerId, t);
	    }
	    return mTrackers.get(trackerId);
	}
	
	@Override
	public void onFinishInflate() {
		// Inflates the layout's children into this view itself, so the findViewById calls below
		// can only find them after this line.
		LayoutInflater.from(getContext()).inflate(R.layout.muchomas, this);
		// Must come before displayImage, because imageLoader stays null until this runs.
		initImageLoader();
		 
		FrameLayout contentLayout = (FrameLayout) findViewById(R.id.canje_content);
    	imageView = (ImageView) findViewById(R.id.canje_imageview);
    	imageLoader.displayImage(UtilityCommon.urlImageCanje, imageView);
    	// Picks a fixed pixel height for the content frame from UtilityCommon.height; for example
    	// 1920 gives 5305, 1280 gives 3360 and 800 gives 2385, and exactly 1850 gives 3360 because
    	// both tests are strict.
    	if(UtilityCommon.height > 1850){
    		contentLayout.setLayoutParams(new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,5305));
    	}else{
    		if(UtilityCommon.height > 850){
    			contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,3360));
    		}else{
    			contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,2385));
    		}
    	}
    	
    	// Starts the visit record and returns at once, without waiting for the server.
    	saveHistorial();
    	
    	// Each inflation sends one screen-view hit under the screen name set on the next line.
    	Tracker t = getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Canje de puntos");
        t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * Uses disk caching, power-of-two downsampling, 16-bit RGB_565 bitmaps, a weak-reference
	 * memory cache and five loader threads. ImageLoader.getInstance returns one shared loader, so
	 * PrincipalHome configures the same object.
	 */
	private void initImageLoader(){
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getContext())
			.defaultDisplayImageOptions(options).memoryCache(new WeakMemoryCache()).threadPoolSize(5);
		
		ImageLoaderConfiguration conf = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(conf);
	}
	
	public void saveHistorial(){
		// Keys that are missing read as empty strings, so the request is still sent, just with
		// empty values.
		SharedPreferences settings = getContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
	    uuid = settings.getString("uuid", "");
	    api = settings.getString("api", "");
	    
		//--------------Save Historial---------->STARTS
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
		
		// The POST runs on a new thread so the caller is not blocked; the thread is not kept, and
		// its outcome only reaches the log.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// ----------Action Source Starts
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The form holds a fixed request id and action text plus the two stored ids.
				nameValuePairs.add(new BasicNameValuePair("requestID", "save_activity"));
				nameValuePairs.add(new BasicNameValuePair("uuid", uuid+""));
				nameValuePairs.add(new BasicNameValuePair("api", api+""));
				nameValuePairs.add(new BasicNameValuePair("accion", "Ingreso a canje de puntos."));
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(
							"https://service.example/app/resourcePHP/geoposition.php");
					// The fields are sent as a URL-encoded form body.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					Log.d("HTTP", "HTTP: OK");

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is));
					StringBuilder sb = new StringBuilder();

					String line = null;
					// Joins every line of the reply into one string, dropping the line breaks,
					// only so it can be logged.
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					Log.d("DEBUG", "====> RESULT HISTORY:" + sb.toString());
				} catch (Exception e) {
					Log.e("HTTP", "Error in http connection " + e.toString());
				} // catch(Exception e)

				// ----------Action Source Ends
			}// run
		}).start();
		//--------------Save Historial---------->ENDS
	}
}
