/*
 * Lists benefit categories fetched from a web service and filters them as the user types; on a tap
 * it fetches that category's benefits and opens them in DemoIndexableListView. onFinishInflate
 * starts loadBeneficiosAsync, whose onPostExecute turns itemCategoria into lista through
 * guardarImagenes and attaches the adapter. onItemClick stores the tapped category in idCategoria
 * and nombreCategoria and starts listaBeneficiosAsync, which reads those fields in the background
 * and builds the Intent. Both tasks write their web-service result into a field on a worker
 * thread, read it back in onPostExecute on the UI thread, and show and dismiss the same pd dialog.
 * saveHistorial posts a visit entry to the backend independently of both lists.
 */
package com.obreno.tarjetasgtc.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obreno.tarjetasgtc.entity.Items;
import com.obreno.tarjetasgtc.utility.ListCategoriaBeneficiosAdapter;
import com.obreno.tarjetasgtc.utility.NetworkState;
import com.obreno.tarjetasgtc.utility.RequestWS;
import com.obreno.tarjetasgtc.utility.UtilityCommon;
import com.galrivex.example.demoindexablelistview.DemoIndexableListView;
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

public class BeneficioActivity extends LinearLayout implements
		AdapterView.OnItemClickListener, TextWatcher, View.OnClickListener {

	DisplayImageOptions options;
	ImageLoader imageLoader ;

	private ListView listView;
	private Button buscarButton;
	private EditText buscarEditText;
	
	/**
	 * Category rows, one map per category with the keys id, cat_id, title, image and visible; the
	 * adapter is built from this list.
	 */
	ArrayList<HashMap<String, String>> lista = new  ArrayList<HashMap<String, String>>(); 
	/**
	 * Benefit rows for the last tapped category, rebuilt on each successful fetch and passed to
	 * the next screen.
	 */
	ArrayList<HashMap<String, String>> listaBeneficio = new  ArrayList<HashMap<String, String>>(); 
	ListCategoriaBeneficiosAdapter adapter;
	RequestWS requestWS = new RequestWS();
	private ProgressDialog pd = null;
	Items itemCategoria;
	Items itemBeneficio;
	/**
	 * Set from the tapped row's cat_id before listaBeneficiosAsync starts, then passed to
	 * consultaBeneficios.
	 */
	private String idCategoria="";
	private String nombreCategoria = "";
	public String uuid, api;
	private Activity activity;

	public BeneficioActivity(Context context) {
		super(context);
		// The context must be an Activity, because the no-internet dialogs need one; any other
		// Context throws ClassCastException here.
		activity = (Activity) context;
	}

	@Override
	public void onFinishInflate() {

		LayoutInflater.from(getContext()).inflate(R.layout.beneficio, this);

		buscarEditText = (EditText) findViewById(R.id.beneficio_buscar_edittext);
		// This view registers itself as the TextWatcher, so every edit goes through onTextChanged
		// below.
		buscarEditText.addTextChangedListener(this);
		buscarButton = (Button) findViewById(R.id.beneficio_buscar_button);
		buscarButton.setOnClickListener(this);
		

		initImageLoader();

		// Used for the category images. ic_launcher is shown while loading, for a missing URL and
		// on failure, and each image is cached both in memory and on disk. A
		// RoundedBitmapDisplayer radius of 0 leaves the corners square.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory()
				.cacheOnDisc().displayer(new RoundedBitmapDisplayer(0)) // Rounded
																		// Bitmap
				.build();

		listView = (ListView) findViewById(R.id.beneficio_listview);
		listView.setOnItemClickListener(this);

		// Without a connection no request is made, so the list stays empty, and typing in the
		// search field does nothing because the adapter is never created.
		if (NetworkState.isConnectedToInternet(getContext())) {
			new loadBeneficiosAsync().execute("");
		} else {
			UtilityCommon.dialogSimpleOK(activity,
					"Necesita internet para acceder", true);

		}
		// Runs whether or not the category request was started.
		saveHistorial();
	}

	private void initImageLoader() {
		// @formatter:off
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// @formatter:on

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				getContext())
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache()).threadPoolSize(5);

		ImageLoaderConfiguration config = builder.build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/**
	 * Metodo que guada la respuesta del servidor de lista de categorias de
	 * beneficio
	 */
	public void guardarImagenes() {
		// Rebuilds lista from scratch, one map per category in server order. Requires
		// itemCategoria.item to be non-null, which the only caller checks first.
		lista = new  ArrayList<HashMap<String, String>>(); 
		for (int i = 0; i < itemCategoria.item.size(); i++) {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", itemCategoria.item.get(i).id);
			map.put("cat_id", itemCategoria.item.get(i).cat_id);
			map.put("title", itemCategoria.item.get(i).title);
			map.put("image", itemCategoria.item.get(i).image);
			map.put("visible", itemCategoria.item.get(i).visible);
			lista.add(map);
		}
		Log.d("MAS", "tamano lista = "+lista.size());
		
	}
	
	/**
	 * Fetches the benefits of idCategoria and, if there is at least one, opens the list screen
	 * with them.
	 */
	public class listaBeneficiosAsync extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(getContext(), "", "Cargando...");
			pd.setCancelable(false);

			// Cleared before each run so that a failed request, which leaves the field untouched,
			// is not mistaken for the previous category's result.
			itemBeneficio = null;
		}

		@Override
		protected Integer doInBackground(String... params) {


			try {
				
				// Any exception leaves itemBeneficio null, and onPostExecute then opens nothing.
				itemBeneficio = requestWS.consultaBeneficios(idCategoria);
				
			} catch (Exception e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		public void onPostExecute(Integer resultado) {

			// Dismissed first so that the dialog closes on every outcome, including an empty or
			// failed response.
			pd.dismiss();
			listaBeneficio= new  ArrayList<HashMap<String, String>>(); 
			// With a null response, a null item list or zero items, no screen opens and the user
			// gets no message.
			if (itemBeneficio != null && itemBeneficio.item != null && itemBeneficio.item.size() > 0) {
	
				for (int i = 0; i < itemBeneficio.item.size(); i++) {

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", itemBeneficio.item.get(i).id);
					map.put("partners_id", itemBeneficio.item.get(i).partners_id);
					map.put("categories_id", itemBeneficio.item.get(i).categories_id);
					map.put("title", itemBeneficio.item.get(i).title);
					map.put("description", itemBeneficio.item.get(i).description);
					map.put("partners_title", itemBeneficio.item.get(i).partners_title);
					map.put("categories_title", itemBeneficio.item.get(i).categories_title);
					map.put("partners_image", itemBeneficio.item.get(i).partners_image);
					map.put("type", itemBeneficio.item.get(i).type);
					map.put("push_text", itemBeneficio.item.get(i).push_text);
					listaBeneficio.add(map);
				}
				
				// ArrayList and HashMap are both Serializable, so the whole list travels as one
				// Serializable extra under "item", with the category name under "title".
				Intent i = new Intent(getContext(),DemoIndexableListView.class);
				i.putExtra("item", listaBeneficio);
				i.putExtra("title", nombreCategoria);
				getContext().startActivity(i);
			}
		}
	};
	
	
	/**
	 * Fetches the category list once, when the view is inflated.
	 */
	public class loadBeneficiosAsync extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(getContext(), "", "Cargando...");
			pd.setCancelable(false);
		}

		@Override
		protected Integer doInBackground(String... params) {


			try {
				
				// On failure itemCategoria keeps its previous value, which on the first run is
				// null.
				itemCategoria = requestWS.consultaCategoriaBeneficios();
				
			} catch (Exception e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer resultado) {

			pd.dismiss();
			
			try 
			{
				// If itemCategoria is null, reading .item throws a NullPointerException that the
				// catch below absorbs, and the list stays empty.
				if (itemCategoria.item != null && itemCategoria.item.size() > 0) 
				{
					guardarImagenes();
					
					// A new adapter is built over the freshly rebuilt lista, using the options and
					// the shared image loader set up in onFinishInflate.
					adapter = new ListCategoriaBeneficiosAdapter(lista, getContext(), options,imageLoader);
					listView.setAdapter(adapter);
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		// The row is taken from the AdapterView, so the position is resolved by whichever adapter
		// is currently set, including its filtered contents.
		HashMap<String, String> map = (HashMap<String, String>) arg0.getItemAtPosition(position);

		// The category id sent to the server is cat_id, not the row's id; title is forwarded as
		// the "title" extra.
		idCategoria = map.get("cat_id");
		nombreCategoria = map.get("title");
		
		if (NetworkState.isConnectedToInternet(getContext())) {
			new listaBeneficiosAsync().execute("");
		} else {
			UtilityCommon.dialogSimpleOK(activity,
					"Necesita internet para acceder", false);

		}

	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// The adapter only exists once the categories have been loaded
		if (adapter == null) {
			return;
		}
		// Filtering is handed to the adapter's Filter on every keystroke, with the typed text as
		// the constraint.
		adapter.getFilter().filter(arg0);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

		// The button only hides the soft keyboard; the list is already filtered as the user types.
		if (v == buscarButton) {
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(buscarEditText.getWindowToken(), 0);
		}
	}
	
	//SAVE HISTORIAL DE TRACES
	public void saveHistorial(){
		// Same request as AdelantosActivity.saveHistorial except for the accion text. uuid and api
		// fall back to empty strings if they were never stored.
		SharedPreferences settings = getContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		uuid = settings.getString("uuid", "");
		api = settings.getString("api", "");
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	     .permitAll().build();
		// Affects only the calling thread; the POST below runs on its own thread.
		StrictMode.setThreadPolicy(policy);
		
		// Started after uuid and api are assigned, so Thread.start makes those values visible to
		// the worker.
		new Thread(new Runnable() {
            @Override
            public void run() {
            	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("requestID", "save_activity"));
				nameValuePairs.add(new BasicNameValuePair("uuid", uuid+""));
				nameValuePairs.add(new BasicNameValuePair("api", api+""));
				nameValuePairs.add(new BasicNameValuePair("accion", "Ingreso al listado de categorías de beneficios."));
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost("https://backend.example/app/resourcePHP/geoposition.php");
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					Log.d("HTTP","HTTP: OK");
			
					// The body is read only so that it can be logged.
					BufferedReader r = new BufferedReader(new InputStreamReader(is));
					StringBuilder total = new StringBuilder();
					String line;
					while ((line = r.readLine()) != null) {
					    total.append(line);
					}
					Log.d("DEBUG", "====> RESULT HISTORY:" + total.toString());
				}catch (Exception e) {
					// Failures are logged and otherwise ignored; the category screen is
					// unaffected.
					Log.e("HTTP", "Error in http connection "+e.toString());
				}
            }
        }).start();
	
	}

}
