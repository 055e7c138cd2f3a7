/*
 * Custom LinearLayout that, once its XML has been inflated, inflates its own terms layout, fills
 * the text view with a fixed text, records the visit and reports a screen view to Google
 * Analytics. saveHistorial records the visit: it reads uuid and api from the "SETTINGS"
 * preferences, then posts them as a form to a backend on a new thread, so the UI thread does not
 * wait for the network. Trackers are created lazily and cached per TrackerName in mTrackers.
 */
package com.obreno.tarjetasgtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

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
public class Terminos extends LinearLayout {

	private TextView terminoTextView;	
    /**
     * Holds one Tracker per name, filled by getTracker and guarded by that method's synchronized
     * lock.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    /**
     * Set by saveHistorial before the thread starts, and read inside that thread.
     */
    public String uuid;
    public String api;
    
	public Terminos(Context context ) {
		super(context);
		
	}
	
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Creates a tracker on the first request for a name and returns the cached one afterwards; all
     * three branches load R.xml.global_tracker, so the trackers differ only by their map key.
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
	 * Called after the XML children have been inflated, so everything here runs once per
	 * inflation, including the network post and the analytics hit.
	 */
	@Override
	public void onFinishInflate() {
		// Inflating with this view as the root attaches the terms layout as its children, which
		// lets findViewById below find the text view.
		LayoutInflater.from(getContext()).inflate(R.layout.terminos, this);
		terminoTextView = (TextView) findViewById(R.id.terminos_textview);
		
		String descripcion = "Participan TODAS las tarjetas de marca  \n"+
				"G&T Continental, emitidas por Grupo \n"+
				"Financiero G&T Continental avaladas internacionalmente por:\n\n"+
				"\t - Visa\n\n"+
				"\t - Master Card\n\n"+
				"\t - No afecta las condiciones de los \n" +
				"programas de lealtad existentes para las \n" +
				" tarjetas G&T Continental:\n\n" +
				"\t - Puntos\n\n" +
				"\t - Millas\n\n"+
				"\t - Cashback\n\n"+
				"*Aplican restricciones";
		terminoTextView.setText(descripcion);	
		//registramos historial
		saveHistorial();
		
		Tracker t = getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Terminos");
        t.send(new HitBuilders.AppViewBuilder().build());
		
	}

	public void saveHistorial(){
	    SharedPreferences settings = getContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
	    // Empty strings are used when the keys are missing, and they are still sent.
	    uuid = settings.getString("uuid", "");
	    api = settings.getString("api", "");
		
		// Lifts all StrictMode checks for the calling thread, not only for the request thread
		// started below.
		final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
		
	    Thread th = new Thread(new Runnable() {
    		
    		@Override
    		public void run() {

    			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

    			// Four URL-encoded form fields; the action text is fixed for this screen.
    			nameValuePairs.add(new BasicNameValuePair("requestID","save_activity"));
    			nameValuePairs.add(new BasicNameValuePair("uuid",""+uuid));
    			nameValuePairs.add(new BasicNameValuePair("api",""+api));
    			nameValuePairs.add(new BasicNameValuePair("accion","Ingreso a terminos."));
    			
    			//http post
    			try{
    				HttpClient httpclient = new DefaultHttpClient();
    				HttpPost httppost = new HttpPost("http://backend.example/tarjetasgtc2/resourcePHP/geoposition.php");
    				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    				// Blocking call on the worker thread; the body is then read line by line,
    				// joined without line breaks, and only logged.
    				HttpResponse response = httpclient.execute(httppost);
    				HttpEntity entity = response.getEntity();
    				InputStream is = entity.getContent();
    				Log.d("HTTP","HTTP: OK");
    				//convert response to string
    				BufferedReader r = new BufferedReader(new InputStreamReader(is));
    				StringBuilder total = new StringBuilder();
    				String line;
    				while ((line = r.readLine()) != null) {
    					total.append(line);
    				}
    				Log.d("DEBUG", "====> RESULT HISTORY:"+ total.toString());
    			}catch(Exception e){
    				// Any failure in the request is logged and dropped, so the layout still works
    				// without a network.
    				Log.e("HTTP","Error in http connection "+e.toString());
    			}

    		}
    	});

		th.start();
	
	}
}
