/*
 * Shows the promotions for one date and lets the user filter them and open one on the map screen.
 * onCreate reads the "fecha" extra and, when online, buscarFecha queries RequestWS on a background
 * task. guardarLista then turns each returned item into a string map that ListaPartnersAdapter
 * displays with the shared image loader and options. Typing in the search field filters that
 * adapter, and tapping a row starts MapaMagicoActivity with the row's map and the same date.
 * onCreate also posts a visit record from its own thread and sends an Analytics screen view.
 */
package com.obreno.tarjetasgtc.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obreno.tarjetasgtc.entity.Items;
import com.obreno.tarjetasgtc.utility.ListaPartnersAdapter;
import com.obreno.tarjetasgtc.utility.NetworkState;
import com.obreno.tarjetasgtc.utility.RequestWS;
import com.obreno.tarjetasgtc.utility.UtilityCommon;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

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
public class ListaDiaMagico extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher  {
	/**
	 * Shared image loader singleton, configured in initImageLoader and handed to the list adapter
	 * together with options.
	 */
	ImageLoader imageLoader;
	DisplayImageOptions options;
	private ListView listView;
	private EditText buscarEditText;
	private LinearLayout volverButton;
	/**
	 * Rows shown by the adapter, one map of string fields per promotion; each guardarLista call
	 * rebuilds it from scratch.
	 */
	ArrayList<HashMap<String, String>> list;
	/**
	 * Result of the web service call, written on the background thread in doInBackground and read
	 * on the UI thread in onPostExecute.
	 */
	Items itemDiaMagico;
	ListaPartnersAdapter listaAdapter;
	/**
	 * Progress dialog shown while the date is queried; created in onPreExecute and dismissed in
	 * onPostExecute.
	 */
	private ProgressDialog pd = null;
	/**
	 * Date string received through the launching intent; it is sent to the web service and
	 * forwarded to the map screen when a row is tapped.
	 */
	private String fecha;

	/**
	 * Values read from the SETTINGS preferences in saveHistorial and sent with the visit record.
	 */
	public String uuid;
	public String api;
	RequestWS requestWS = new RequestWS();
	
	 
	public enum TrackerName {
		  APP_TRACKER,
		  GLOBAL_TRACKER,
		  ECOMMERCE_TRACKER,
		}
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	/**
	 * Creates each tracker on its first request and caches it by id, so later calls return the
	 * same instance; synchronized so two threads cannot both create one.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		  if (!mTrackers.containsKey(trackerId)) {
		 
		    GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		    Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker(R.xml.global_tracker)
		        : (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.global_tracker)
		        : analytics.newTracker(R.xml.global_tracker);
		    mTrackers.put(trackerId, t);
		  }
		  return mTrackers.get(trackerId);
		}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.listadiamagico);

		listView = (ListView) findViewById(R.id.listadiamagico_listview);

		volverButton = (LinearLayout) findViewById(R.id.listadiamagico_volver_button);
		volverButton.setOnClickListener(this);

		buscarEditText = (EditText) findViewById(R.id.listadiamagico_search_edittext);
		buscarEditText.addTextChangedListener(this);

		// The launching intent must carry extras with a "fecha" string; without extras this line
		// throws before the screen is set up.
		fecha = getIntent().getExtras().getString("fecha");

		initImageLoader();

		// A rounded displayer with radius 0 gives square corners; the launcher icon shows while
		// loading, for empty URIs and on failure.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory()
				.cacheOnDisc().displayer(new RoundedBitmapDisplayer(0)).build();

		// Without a connection no query runs, the list stays empty and only a message dialog is
		// shown; the visit record below is still attempted.
		if (NetworkState.isConnectedToInternet(this)) {
			buscarFecha();

		} else {
			UtilityCommon.dialogSimpleOK(this,
					"Necesita internet para acceder", true);
		}
		saveHistorial();
		
		Tracker t = getTracker(TrackerName.APP_TRACKER);
	
	      // Set screen name.
	      t.setScreenName("Promociones");

	      // Send a screen view.
	      t.send(new HitBuilders.AppViewBuilder().build());
	}

	private void initImageLoader() {
		// Defaults for every load through the loader: disk caching, in-sample downscaling and
		// RGB_565 bitmaps, which use two bytes per pixel instead of four.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The weak memory cache lets the garbage collector reclaim cached bitmaps; five threads
		// load images in parallel.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(defaultOptions).memoryCache(
				new WeakMemoryCache()).threadPoolSize(5);

		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	public void buscarFecha() {
		// The task's String parameter is ignored; doInBackground reads the fecha field instead.
		new AsyncTask<String, Integer, Integer>() {
			@Override
			protected void onPreExecute() {

				// Not cancelable, so the user waits until the query returns.
				pd = ProgressDialog.show(ListaDiaMagico.this, "", "Cargando..");
				pd.setCancelable(false);

			}

			@Override
			protected Integer doInBackground(String... params) {
				// Runs off the UI thread, so the network call does not block the screen; the
				// task's return value is unused.
				itemDiaMagico = requestWS.consultarFecha(fecha);

				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				pd.dismiss();
				// A null result from the service makes the field access throw; the exception is
				// only printed and the list stays empty.
				try {
					
					 	if(itemDiaMagico.item != null){
			 			if (itemDiaMagico.item.size() > 0){
			 				guardarLista();
						}
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute("");
	}

	/**
	 * Converts each returned item to a map keyed by the names the adapter reads, skipping items
	 * whose id is "0"; for example ids "5", "0", "7" give two rows. If nothing remains, a dialog
	 * is shown and no adapter is set.
	 */
	public void guardarLista() {
		list = new ArrayList<HashMap<String, String>>();
		String id;

		for (int i = 0; i < itemDiaMagico.item.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();

			id = itemDiaMagico.item.get(i).id;
			if (!id.equalsIgnoreCase("0")){
			map.put("id", id);
			map.put("partners_id", itemDiaMagico.item.get(i).partners_id);
			map.put("partners_shops_id",
					itemDiaMagico.item.get(i).partners_shops_id);
			map.put("partners_offers_id",
					itemDiaMagico.item.get(i).partners_offers_id);
			map.put("description", itemDiaMagico.item.get(i).description);
			map.put("partners_shops_title",
					itemDiaMagico.item.get(i).partners_shops_title);
			map.put("partners_title", itemDiaMagico.item.get(i).partners_title);
			map.put("partners_description",
					itemDiaMagico.item.get(i).partners_description);
			map.put("partners_image", itemDiaMagico.item.get(i).partners_image);
			map.put("partners_shops_title",
					itemDiaMagico.item.get(i).partners_shops_title);
			map.put("start_date", itemDiaMagico.item.get(i).start_date);
			map.put("promo", itemDiaMagico.item.get(i).title);
			map.put("type_promo", itemDiaMagico.item.get(i).type);
		
			list.add(map);
			}
		}

		if (list.size() > 0 ) {

			listaAdapter = new ListaPartnersAdapter(list, this, options,
					imageLoader);
			listView.setAdapter(listaAdapter);
			// The click listener is set only together with an adapter, so taps are handled only
			// once rows exist.
			listView.setOnItemClickListener(this);

		} else {
			UtilityCommon.dialogSimpleOK(this,
					"Disfruta beneficios todos los días con tus tarjetas G&T Continental", true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == volverButton) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {

		// The adapter's items are the maps built in guardarLista; the whole HashMap travels as a
		// Serializable extra along with the date.
		HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);

		Intent intent = new Intent(this, MapaMagicoActivity.class);
		intent.putExtra("item", map);
		intent.putExtra("fecha", fecha);
		startActivity(intent);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		// The adapter exists only once the list has been loaded
		if (listaAdapter == null) {
			return;
		}
		listaAdapter.getFilter().filter(s);
		listaAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Reads the stored uuid and api, with empty strings when missing, then posts a save_activity
	 * record for this screen from a new thread; the response is read fully and only logged, and
	 * any failure is logged and ignored.
	 */
	public void saveHistorial () 
	    {
		SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		uuid = settings.getString("uuid","");
		api = settings.getString("api","");
	    // Permits all StrictMode-checked operations on the calling thread, which is the UI thread
	    // here; the request itself runs on the thread started below.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy); 
			Thread th = new Thread(new Runnable() 
			{
	    	public void run()
	    		{
	    		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("requestID","save_activity"));
				nameValuePairs.add(new BasicNameValuePair("uuid",""+uuid));
				nameValuePairs.add(new BasicNameValuePair("api",""+api));
				nameValuePairs.add(new BasicNameValuePair("accion","Ingreso al listado de las promociones."));
				
	    		try 
	    			{
	    			HttpClient httpclient = new DefaultHttpClient();
	    			HttpPost httppost = new HttpPost("https://service.example/tarjetasgtc2/resourcePHP/geoposition.php");
	    			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    			HttpResponse response = httpclient.execute(httppost);
	    			HttpEntity entity = response.getEntity();
	    			InputStream is = entity.getContent();
	    			Log.d("HTTP","HTTP: OK");
	    			
					BufferedReader r = new BufferedReader(new InputStreamReader(is));
				      StringBuilder total = new StringBuilder();
				      String line;
				      // Reads the response line by line, dropping line breaks, only so it can be
				      // logged.
				      while ((line = r.readLine()) != null) {
				          total.append(line);
				      }
				      Log.d("DEBUG","====> RESULT HISTORY:"+total.toString());
	    			} 
	    		catch (Exception e)
	    			{
	    			Log.e("HTTP","Error in http connection "+ e.toString());
	    		
	    			} 
	    		}
	    	});
		th.start();
	    }
	
	}
