/*
 * Shows the benefits of one category, passed in as the "item" map extra: its "title" heads the
 * screen and its "cat_id" selects what to fetch. onCreate first records the visit with a form post
 * on a background thread. When online, it then runs loadBeneficiosAsync, which fetches the list in
 * the background and, back on the UI thread, copies it into lista through guardarImagenes and
 * binds a ListBeneficiosAdapter. Typing in the search field filters that adapter, and tapping a
 * row opens MapaBeneficioActivity with that row's map.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obreno.tarjetasgtc.entity.Items;
import com.obreno.tarjetasgtc.utility.ListBeneficiosAdapter;
import com.obreno.tarjetasgtc.utility.NetworkState;
import com.obreno.tarjetasgtc.utility.RequestWS;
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
public class ListaBeneficio extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

	private LinearLayout volverButton;
	private TextView tituloTextView;
	private EditText buscarEditText;
	private Button buscarButton;
	/**
	 * Read from the SETTINGS preferences by saveHistorial and sent with the visit record.
	 */
	public String uuid;
	public String api;
	/**
	 * One map per benefit, filled by guardarImagenes; it backs the adapter.
	 */
	ArrayList < HashMap <String, String> > lista = new ArrayList<HashMap<String, String>>();
	/**
	 * The category map from the intent; guardarImagenes and onItemClick hide it behind local
	 * variables of the same name.
	 */
	HashMap <String, String> item = new HashMap<String, String>();
	private ListView listView;
	/**
	 * Written by the background task and read in onPostExecute.
	 */
	Items itemBeneficios;
	/**
	 * Stays null until a load returns at least one benefit.
	 */
	ListBeneficiosAdapter adapter;
	private ProgressDialog pd = null;
	RequestWS requestWS = new RequestWS();
	ImageLoader imageLoader;
	DisplayImageOptions options;
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public enum TrackerName {
	    APP_TRACKER,
	    GLOBAL_TRACKER,
	    ECOMMERCE_TRACKER, 
	}


	
	synchronized Tracker getTracker(TrackerName trackerId) {
	    if (!mTrackers.containsKey(trackerId)) {
	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      Tracker t;
	      if(trackerId == TrackerName.APP_TRACKER){
	    	  t = analytics.newTracker(R.xml.global_tracker);
	      }else if(trackerId == TrackerName.GLOBAL_TRACKER){
	    	  t = analytics.newTracker(R.xml.global_tracker);
	      }else{
	    	  t = analytics.newTracker(R.xml.global_tracker);
	      }
	      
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
		
		setContentView(R.layout.listabeneficio);
		
		// The cast is unchecked because the extra comes back as a plain Object; if the activity
		// starts with no extras, getExtras() returns null and this line throws.
		item = (HashMap<String, String>) getIntent().getExtras().get("item");
		
		// Must come after item is set, since the posted record includes the category title.
		saveHistorial();
		
		tituloTextView = (TextView)findViewById(R.id.listabeneficio_titulo_textview);
		tituloTextView.setText(item.get("title"));
		
		volverButton = (LinearLayout)findViewById(R.id.listabeneficio_volver_button);
		volverButton.setOnClickListener(this);
		
		buscarEditText = (EditText)findViewById(R.id.listabeneficio_search_edittext);
		buscarEditText.addTextChangedListener(this);
		
		buscarButton = (Button)findViewById(R.id.listabeneficio_search_button);
		buscarButton.setOnClickListener(this);
		
		initImageLoader();
		// Row images show the launcher icon while loading, for an empty URI and on failure; the
		// rounded displayer with radius 0 keeps square corners.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher).cacheInMemory()
		.cacheOnDisc().displayer(new RoundedBitmapDisplayer(0)).build();
		
		
		listView = (ListView) findViewById(R.id.listabeneficio_listview);
		listView.setOnItemClickListener(this);
		
		
		// Offline, nothing loads and no message appears, so the adapter stays null.
		if (NetworkState.isConnectedToInternet(this)) {
			new loadBeneficiosAsync().execute("");
		
		}// end if internet
		
		//envio de estadisticas
	    Tracker t = getTracker(TrackerName.APP_TRACKER);
	    t.setScreenName("Beneficios");
	    t.send(new HitBuilders.AppViewBuilder().build());
	    
	}
	
	
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache()).threadPoolSize(5);

		ImageLoaderConfiguration config = builder.build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
		
	/**
	 * Copies nine fields of each benefit into a map keyed by field name for the adapter and the
	 * next screen. Rows are appended without clearing lista, and one load calls this once.
	 */
	public void guardarImagenes() {
		HashMap<String, String> item;
		for(int i=0; i<itemBeneficios.item.size(); i++){
			
			item = new HashMap<String, String>();
			item.put("id",itemBeneficios.item.get(i).id);
			item.put("partners_id",itemBeneficios.item.get(i).partners_id);
			item.put("categories_id",itemBeneficios.item.get(i).categories_id);
			item.put("title",itemBeneficios.item.get(i).title);
			item.put("description",itemBeneficios.item.get(i).description);
			item.put("partners_title",itemBeneficios.item.get(i).partners_title);
			item.put("categories_title",itemBeneficios.item.get(i).categories_title);
			item.put("partners_image",itemBeneficios.item.get(i).partners_image);
			item.put("type",itemBeneficios.item.get(i).type);
			lista.add(item);
					
		}//end for
		
		Log.d("MAS", "beneficios count = "+lista.size());
		
	}//end guardarImagenes
	
	
	@Override
	public void onClick(View v) {
		if(v == volverButton){
			finish();
		}else
		if(v == buscarButton){
			InputMethodManager imm = (InputMethodManager) getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(buscarEditText.getWindowToken(), 0);
		}
		
	}


	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Position indexes the rows shown, which the search may have filtered. The category title
		// is passed separately as "titulo".
		HashMap<String, String> item = (HashMap<String, String>) adapter.getItemAtPosition(position);
		
		Intent i = new Intent(this, MapaBeneficioActivity.class);
		i.putExtra("item", item);
		i.putExtra("titulo", this.item.get("title"));
		startActivity(i);
	}


	/**
	 * onPreExecute shows a non-cancelable progress dialog on the UI thread, doInBackground runs
	 * the request off it, and onPostExecute dismisses it and binds the list; the Integer result is
	 * always null.
	 */
	public class loadBeneficiosAsync extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(ListaBeneficio.this, "", "Cargando...");
			pd.setCancelable(false);
		}

		@Override
		protected Integer doInBackground(String... params) {

			try {
				// An exception is only printed, and itemBeneficios keeps its earlier value, which
				// is null on the first load.
				itemBeneficios = requestWS.consultaBeneficios(item.get("cat_id"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer resultado) {

			// Dismissed before the results are checked, so the dialog closes on failure as well.
			pd.dismiss();
			// A null result or any error while building the adapter is only printed, which leaves
			// the list empty.
			try {

				if (itemBeneficios.item != null && itemBeneficios.item.size() > 0) {
					guardarImagenes();
				
					adapter = new ListBeneficiosAdapter(lista, ListaBeneficio.this,
							options, imageLoader);
					
					listView.setAdapter(adapter);
					
					
				}// end if

			} catch (Exception e) {
				e.printStackTrace();
			}

		}// END onPostExecute

	}//loadBeneficiosAsync

	@Override
	public void afterTextChanged(Editable arg0) {
		
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// el adapter solo existe si el listado se cargo
		if (adapter != null) {
			// Android's Filter works asynchronously, so the filtered rows are published after this
			// call returns.
			adapter.getFilter().filter(s);
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Reads uuid and api, defaulting to empty strings, then posts the visit on a new thread so the
	 * network call stays off the UI thread. The response is read only for logging, and any failure
	 * is only logged.
	 */
	public void saveHistorial(){
		SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		uuid = settings.getString("uuid","");
		api = settings.getString("api","");
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		Thread thread = new Thread(new Runnable()
		{
		    @Override
		    public void run()
		    {
		    	/** ENVIO DE POST **/
		    	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    	nameValuePairs.add(new BasicNameValuePair("requestID","save_activity"));
		    	nameValuePairs.add(new BasicNameValuePair("uuid",""+uuid));
		    	nameValuePairs.add(new BasicNameValuePair("api",""+api));
		    	// The action text names the category title, read from item when the thread runs.
		    	nameValuePairs.add(new BasicNameValuePair("accion","Ingreso al listado de beneficios: " + item.get("title")));

		    	//http post
		    	try{
		    		HttpClient httpclient = new DefaultHttpClient();
		    		HttpPost httppost = new HttpPost("https://backend.example/app/resourcePHP/geoposition.php");
		    		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    		HttpResponse response = httpclient.execute(httppost);
		    		HttpEntity entity = response.getEntity();
		    		InputStream is = entity.getContent();
		    		
		    		Log.d("HTTP","HTTP: OK");
		    		
		    		//convert response to string
		    		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		    		StringBuilder sb = new StringBuilder();
		    		String line = null;
		    		// Lines are joined without their line breaks; the result only goes to the log.
		    		while ((line = reader.readLine()) != null)
		    		{
		    			sb.append(line);
		    		}
		    		String result = sb.toString();
		    		
		    		Log.d("DEBUG","====> RESULT HISTORY:" + result);
		    	}catch(Exception e){
		            Log.e("HTTP","Error in http connection "+e.toString());
		    	}
		    }
		});
		thread.start(); 
		
	}
	

}//END CLASS
