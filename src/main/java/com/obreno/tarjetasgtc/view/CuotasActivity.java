/*
 * Shows the cuotas screen as a LinearLayout. onFinishInflate inflates its layout, sends an
 * analytics screen view, configures the shared image loader, hides the progress bar after a delay,
 * loads a header image, sizes the content frame by screen height, adds a CuotasComponent that uses
 * the same loader, and finally logs the visit. Analytics trackers are cached per TrackerName in
 * mTrackers. The visit log reads uuid and api from the SETTINGS preferences into fields and posts
 * them from a new thread, so the inflating thread never waits on the network.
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
import android.view.View;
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
public class CuotasActivity extends LinearLayout {
	
	//componentes
    CuotasComponent cuotasComponent;

  //Lo necesario para cargar imagenes
 	ImageLoader imageLoader;
 	
  //Layout
  	private LinearLayout cuotasLayout;
  	
  //Componentes visuales
  	private ImageView imageView;
  	
  //ProgressBar
  	private ProgressBar pBar;
 	
	
	/**
	 * Keys for the tracker cache; each key gets its own Tracker, though every branch of getTracker
	 * builds it from the same global_tracker resource.
	 */
	public enum TrackerName {
	    APP_TRACKER,
	    GLOBAL_TRACKER,
	    ECOMMERCE_TRACKER,
}
	/**
	 * Filled lazily by getTracker, holding at most one Tracker per key.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	/**
	 * Returns the cached Tracker for the key, creating it through the GoogleAnalytics instance on
	 * first request; synchronized so that two callers cannot both create and store one for the
	 * same key in this HashMap.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
	    if (!mTrackers.containsKey(trackerId)) {
	        GoogleAnalytics analytics = GoogleAnalytics.getInstance(getContext());
	        Tracker t;
	        if (trackerId == TrackerName.APP_TRACKER) {
	            t = analytics.newTracker(R.xml.global_tracker);
	        } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
	            t = analytics.newTracker(R.xml.global_tracker);
	        } else {
	            t = analytics.newTracker(R.xml.global_tracker);
	        }
	        mTrackers.put(trackerId, t);

	    }
	    return mTrackers.get(trackerId);
	}

	
	public CuotasActivity(Context context) {
		super(context);
	}
	
	/**
	 * The inflate call comes first because every findViewById below depends on the children it
	 * adds.
	 */
	public void onFinishInflate(){
		LayoutInflater.from(getContext()).inflate(R.layout.cuotas, this);
		
		// Report an activity start
		Tracker t = getTracker(TrackerName.APP_TRACKER);
	    // Set screen name.
	    t.setScreenName("Coutas");
	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());
	    
	    // Must come before displayImage and before the CuotasComponent is built, since both use
	    // imageLoader.
	    initImageLoader();

		// Needs the inflated progressBar1, so it can only run after the inflate.
		ocultarProgress();
	    
	    FrameLayout contentLayout = (FrameLayout)findViewById(R.id.cuota_content);
	    
		imageView = (ImageView)findViewById(R.id.cuota_imageview);
		
		imageLoader.displayImage(UtilityCommon.urlImageCuotas, imageView);		
		LinearLayout.LayoutParams params2;
		// Picks a fixed frame height in pixels from UtilityCommon.height: a height of 1280 fails
		// the first test but passes the second, giving 2180; a height of exactly 850 fails both
		// and gets 1548.
		if(UtilityCommon.height>1850){
			params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3442);
			contentLayout.setLayoutParams(params2);
		}else if(UtilityCommon.height>850){
			params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2180);
			contentLayout.setLayoutParams(params2);
		}else{
			params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1548);
			contentLayout.setLayoutParams(params2);
		}
		
		// The component is created in code rather than inflated from XML, so the framework never
		// calls its onFinishInflate; calling it here inflates its layout and starts its data load
		// before it is attached.
		cuotasComponent = new CuotasComponent(this.getContext(), imageLoader);
		cuotasComponent.onFinishInflate();
		cuotasLayout = (LinearLayout)findViewById(R.id.cuotas_layout);
		cuotasLayout.addView(cuotasComponent);
		
		// Runs last, so the visit is logged only when every earlier step has completed without
		// throwing.
		saveHistorial();

	}
	
	/**
	 * Configures the ImageLoader singleton: disc caching, integer subsampling on decode, RGB_565
	 * bitmaps (2 bytes per pixel instead of 4), a weak-reference memory cache and five loader
	 * threads.
	 */
	private void initImageLoader(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565).build();		
				
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this.getContext())
				.defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache())
				.threadPoolSize(5);			

		ImageLoaderConfiguration config = builder.build();
		
		this.imageLoader = ImageLoader.getInstance();
		this.imageLoader.init(config);
		
	}
		
/**
 * Stores the bar in pBar so the Runnable can reach it, then hides it 2000 ms later through a
 * Handler bound to the calling thread's Looper, so the hide runs on that same thread.
 */
public void ocultarProgress()
    {
    pBar=(ProgressBar)findViewById(R.id.progressBar1);
    
    Handler handler = new Handler(); 
        handler.postDelayed(new Runnable() { 
             public void run() { 
      		    pBar.setVisibility(View.GONE);
             
            } }, 2000); 
    }

/**
 * The background Runnable reads these fields; each saveHistorial call overwrites them.
 */
public String uuid;
public String api;
			public void saveHistorial(){
				//saving to log historial
				SharedPreferences settings = this.getContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				// Missing preferences yield empty strings, which are sent as they are.
				uuid = settings.getString("uuid", "");
				api = settings.getString("api", "");
				
				
				// permitAll lifts every StrictMode thread check on the calling thread, and the
				// setting stays in force for that thread after this method returns.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				          .permitAll().build();
				StrictMode.setThreadPolicy(policy);

				// The POST runs on a new thread so this method returns at once; nothing joins it,
				// and its outcome reaches only the log.
				Thread thread = new Thread(new Runnable(){
					@Override
					public void run() {
			            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			     		// Add your data
			             nameValuePairs.add(new BasicNameValuePair("requestID", "save_activity"));
			     		nameValuePairs.add(new BasicNameValuePair("uuid", uuid+""));
			     		nameValuePairs.add(new BasicNameValuePair("api",  api+""));
			     		// The accion text is the only parameter that differs from the request
			     		// ExtraActivity sends.
			     		nameValuePairs.add(new BasicNameValuePair("accion", "Ingreso a cuotas."));
			     		
						
						try{
							//creo cleinte http
							HttpClient client = new DefaultHttpClient();
							  
							//creo un POST con el rerencia a la URL
							HttpPost httppost = new HttpPost("http://backend.example/tarjetasgtc2/resourcePHP/geoposition.php");
							//asigno los parametros a enviar
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
							
							//ejecuto el post
							HttpResponse response = client.execute(httppost);
							// Any exception from connecting through reading ends in the catch
							// below and is only logged, so the user sees nothing either way.
							HttpEntity entity = response.getEntity();
								//abro coneccion con el resultado del POST
								InputStream instream = entity.getContent();
								Log.d("HTTP", "HTTP: OK");
								//al conectarme cargo en BufferReader los datos recibidos
								BufferedReader r = new BufferedReader(new InputStreamReader(instream));
								//creo un String para almacenar los datos que recibo
								StringBuilder total = new StringBuilder();
								//variable auxiliar para iterar el BufferReader
								String line = "";
								//leo el BufferReader con los datos recibidos y lo almaceno en "total" el contenido del Web service
								while ((line = r.readLine()) != null) {
								    total.append(line);
								}
								Log.d("DEBUG", "====> RESULT HISTORY:"+total.toString());							     
						}catch(Exception e){
							//si ocurrio un error en el bloque "try" va caer en esta parte
							Log.e("HTTP", "Error in http connection "+e.toString());
						}

					}
					
				});
				
				thread.start();

				
			}

}
