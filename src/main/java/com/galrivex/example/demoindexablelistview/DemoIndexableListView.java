/*
 * Shows a full-screen list of entries that the launching activity passes in as a list of string
 * maps under the "item" extra, with the "title" extra as the heading. onCreate wires the views,
 * configures the shared ImageLoader and builds the display options, and only then creates the
 * SimpleAdapter, which needs both. Each change in the search field runs the adapter's filter.
 * Tapping a row forwards that row's map and the heading to MapaBeneficioActivity, and the back
 * view finishes the activity.
 */
package com.galrivex.example.demoindexablelistview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.obreno.tarjetasgtc.entity.Items;
import com.obreno.tarjetasgtc.utility.ListBeneficiosAdapter;
import com.obreno.tarjetasgtc.utility.RequestWS;
import com.obreno.tarjetasgtc.view.MapaBeneficioActivity;
import com.obreno.tarjetasgtc.view.R;
import com.galrivex.example.demoindexablelistview.widget.IndexableListView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class DemoIndexableListView extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener, TextWatcher{
	private IndexableListView listViewIndexable;
	private ListView listView;
	
	/**
	 * Replaced in onCreate by the list from the intent, and the adapter is then built on that same
	 * list object.
	 */
	ArrayList<HashMap<String, String>> lista = new ArrayList<HashMap<String, String>>();
	HashMap<String, String> item = new HashMap<String, String>();
	RequestWS requestWS = new RequestWS();
	private String nombreCategoria; 
	private ProgressDialog pd=null;
	ListBeneficiosAdapter adapter;
	Items itemBeneficios;
	private TextView tituloTextView;
	private LinearLayout volverButton;
	private EditText buscarEditText;
	private Button buscarButton; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set; the fullscreen flag hides the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_demo_indexable_list_view);
		// Keeps the keyboard closed on entry even though the layout holds a search field.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Bundle bundle = this.getIntent().getExtras();
		//y obtenemos el dato que nos pasaron en el otro activy
		lista = (ArrayList<HashMap<String,String>>)bundle.get("item");
		nombreCategoria = bundle.getString("title");
		
		tituloTextView = (TextView) findViewById(R.id.listabeneficio_titulo_textview);
		tituloTextView.setText(nombreCategoria);
		volverButton = (LinearLayout) findViewById(R.id.listabeneficio_volver_button);
		volverButton.setOnClickListener(this);
		buscarEditText = (EditText) findViewById(R.id.listabeneficio_search_edittext);
		buscarEditText.addTextChangedListener(this);
		buscarButton = (Button) findViewById(R.id.listabeneficio_search_button);
		buscarButton.setOnClickListener(this);
		
		initImageLoader();

		// Per-row image options: ic_load while loading, the launcher icon for an empty URI or a
		// failed load, cached in memory and on disk; a corner radius of 0 keeps images square.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_load)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher) 
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		
		listViewIndexable = (IndexableListView) findViewById(R.id.listViewIndexable);
        // Runs after options and imageLoader are set, because the adapter captures both when it is
        // constructed.
        llenarLista();
        listViewIndexable.setOnItemClickListener(this);	
		
	}

	
	 public void llenarLista(){
	   // Builds a new adapter on each call; it keeps lista as its current list and a shallow clone
	   // of it as the unfiltered copy.
	   simpleAdapter = new SimpleAdapter(lista, this, options, imageLoader );
	   listViewIndexable.setAdapter(simpleAdapter);
	   listViewIndexable.setFastScrollEnabled(true);
	   
    }
	
	
	 private void initImageLoader() {
			// Defaults for every load: disk cache, integer subsampling, and RGB_565 bitmaps at 2
			// bytes per pixel instead of 4 for ARGB_8888.
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.cacheOnDisc()
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			// A weakly referenced memory cache lets the garbage collector reclaim bitmaps under
			// memory pressure; images load on a pool of five threads.
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
					this).defaultDisplayImageOptions(defaultOptions)
					.memoryCache(new WeakMemoryCache()).threadPoolSize(5);

			ImageLoaderConfiguration config = builder.build();

			// Initialize ImageLoader with configuration.
			imageLoader = ImageLoader.getInstance();
			// getInstance returns a process-wide singleton, so this configuration applies to every
			// use of the loader in the app.
			imageLoader.init(config);
		}

	    DisplayImageOptions options; 
	    private SimpleAdapter simpleAdapter; 
	    private ArrayList<String> list;

	    private void initList() {
	        if (list == null) {
	            list = new ArrayList<String>();
	        }

	        String[] countries = getResources().getStringArray(R.array.countries_array);
	        for (String country : countries) {
	            list.add(country);
	        }
	    }

	ImageLoader imageLoader;
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Android's Filter runs asynchronously, so the rows change only when the filter publishes
		// its results; notifyDataSetChanged here only redraws the current list.
		simpleAdapter.getFilter().filter(s);
		simpleAdapter.notifyDataSetChanged();
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long rowId) {
		// The position refers to the adapter's current, possibly filtered list, so the map is the
		// row the user actually saw.
		HashMap<String, String> map = simpleAdapter.getItem(position);
		
		Intent intent = new Intent(this, MapaBeneficioActivity.class);
		intent.putExtra("item", map);
		// The heading is sent under "titulo", while this activity reads its own heading from
		// "title".
		intent.putExtra("titulo", nombreCategoria);
		startActivity(intent);
		
	}

	@Override
	public void onClick(View arg0) {
		// Views are compared by reference with the stored fields, so only these two are handled;
		// the search button only hides the keyboard, because filtering already happens while
		// typing.
		if(arg0 == volverButton){

			finish();
		}else if(arg0 == buscarButton){
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(buscarEditText.getWindowToken(), 0);
			
		}
	}
	
}
