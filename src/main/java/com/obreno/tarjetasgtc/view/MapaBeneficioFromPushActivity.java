/*
 * Shows one benefit (an offer) opened from a push notification. The benefit id comes in the
 * launching intent; a background thread fetches its record and hands it to a main-thread Handler,
 * and setData then binds every view and, when online, chains two AsyncTasks: first the offer
 * description, then the map and the branch lookup that puts markers and list rows on screen. A
 * scheduling tab lets the user pick a date, time and email and posts them as a reminder request.
 * Views and the ids in the partner_* fields exist only after setData has run, so click handlers,
 * sharing and scheduling rely on that first fetch having succeeded.
 */
package com.obreno.tarjetasgtc.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obreno.tarjetasgtc.entity.Items;
import com.obreno.tarjetasgtc.utility.ListMapAdapter;
import com.obreno.tarjetasgtc.utility.NetworkState;
import com.obreno.tarjetasgtc.utility.RequestWS;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi")
public class MapaBeneficioFromPushActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Stays null until cargarMapa finds the map fragment; agregarPuntos and centrarMapa skip their
	 * work while it is null.
	 */
	private GoogleMap mMap;
	private ListMapAdapter adapterList;
	private ListView listView;
	private TextView tituloTextView, descripcionTextView, promoTextView;
	private EditText emailEditText;
	private ImageView logoImageView;
	private LinearLayout opcionMapaButton, opcionProgramarButton, programarLayout, listaLayout; 
	private TextView opcionMapListTv;
	private ImageView opcionMapListIv;
	private LinearLayout volverButton;
	private Button guardarButton, horaButton, fechaButton;
	private TextView tituloGeneral;
	/**
	 * Filled from the fetched record in setData and read by the AsyncTasks that query the
	 * description and the branches.
	 */
	private String tituloGeneralString = "";
	private String partner_shop_id = "";
	private String partner_id = "";
	private String partner_offers_id = "";
	private String resultadoProgramar = "";
	private String fecha;
	private String finalHour, finalDate, finalEmail;
	ImageLoader imageLoader;
	/**
	 * Cache of Analytics trackers keyed by enum value, filled lazily by getTracker.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	private Handler handler;
	/**
	 * Camera target for centrarMapa, overwritten by each kept branch and by a list tap.
	 */
	private double latitudActual, longitudActual;
	ArrayList<HashMap<String, String>> listSucursales;
	
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER, 
	}
	
	/**
	 * Builds a tracker on first request for a given name and returns the cached one afterwards;
	 * synchronized so two callers cannot both create and store one for the same key.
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
		// Title removal must come before setContentView, which is why it precedes the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mapabeneficio);
		// Reads the benefit id, which is the only input the activity needs; getExtras() is
		// dereferenced directly, so the launching intent has to carry extras.
		beneficios_id = getIntent().getExtras().getString("beneficios_id");
		// Views are not bound here; binding waits for the fetched record in setData.
		getInfoFromWS();
		
	}
	
	/**
	 * Static, so the last parsed list is shared by all instances of this activity.
	 */
	static LinkedList<HashMap<String, String>>data;
	/**
	 * Shared by the three AsyncTasks; each overwrites it in onPreExecute and dismisses it in
	 * onPostExecute.
	 */
	private ProgressDialog pd = null;
	RequestWS requestWS = new RequestWS();
	/**
	 * Replaced in setData by the first record of the fetched list; sharing and scheduling read
	 * their values from it.
	 */
	HashMap<String, String> item = new HashMap<String, String>();
	public String uuid, api, beneficios_id;

	
	/**
	 * Seeds the picker fields with the current time so the date and time dialogs open on now;
	 * month is zero-based, as Calendar returns it.
	 */
	public void fechaActual() {
		Calendar c = Calendar.getInstance();
		min = c.get(Calendar.MINUTE);
		hour = c.get(Calendar.HOUR_OF_DAY);
		day = c.get(Calendar.DAY_OF_MONTH);
		month = c.get(Calendar.MONTH);
		year = c.get(Calendar.YEAR); 
	}
	
	/**
	 * List view is shown, so the toggle label and icon offer switching back to the map.
	 */
	public void showListOption() {
		opcionMapListTv.setText("MAPA");
		opcionMapListIv.setImageResource(R.drawable.icon_mapa);
		listaLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hiding the list reveals the map, and the toggle now offers the list.
	 */
	public void showMapOption() {
		opcionMapListTv.setText("LISTA");
		
		opcionMapListIv.setImageResource(R.drawable.icon_lista);
		listaLayout.setVisibility(View.GONE);
		
		
	}
	
	/**
	 * Looks up the map only once; getMap can return null, in which case the later marker and
	 * camera calls do nothing.
	 */
	public void cargarMapa() {
		if(mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if(mMap != null) {
				
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				mMap.setMyLocationEnabled(true);
				
			}
		}
	}
	
	/**
	 * One marker per call, with the branch title and description as the info window text.
	 */
	public void agregarPuntos(double latitud, double longitud, String titulo, String descripcion) {
		if(mMap != null) mMap.addMarker(new MarkerOptions().position(new LatLng(latitud, longitud)).title(titulo).snippet(descripcion));
	}
	
	/**
	 * Configures the library singleton: disc caching, in-sample scaling and RGB_565 bitmaps to
	 * keep memory low, a weak memory cache and five loader threads.
	 */
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache()).threadPoolSize(5);
		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
	
	/**
	 * First task of the chain; buscarSucursales starts only from this task's onPostExecute, so the
	 * shared pd holds one dialog at a time.
	 */
	public void descripcionOferta() {
		new AsyncTask<String, Integer, Integer>() {
			protected void onPreExecute() {
				pd = ProgressDialog.show(MapaBeneficioFromPushActivity.this, "", "Cargando...");
				pd.setCancelable(false);
			}

			@Override
			protected Integer doInBackground(String... params) {

				// Network call runs off the main thread; the result is left in a field for
				// onPostExecute.
				itemDescripcion = requestWS.consultaDescripcionOferta(partner_offers_id);

				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				pd.dismiss();

				if(itemDescripcion != null && itemDescripcion.item != null) {
					if(itemDescripcion.item.size() > 0) {
						
						for(int i = 0; i < itemDescripcion.item.size(); i++) {
							
							String title = itemDescripcion.item.get(i).id;
							
						}
					}
				}
				// The map is loaded here rather than in setData, so markers are added only once it
				// exists.
				cargarMapa();
				buscarSucursales();
			}
		}.execute("");
	}
	
	Items itemDescripcion;
	Items itemDiaMagico;
	/**
	 * Queries the branches for the partner and shop ids taken from the fetched record.
	 */
	public void buscarSucursales() {
		new AsyncTask<String, Integer, Integer>() {
			protected void onPreExecute() {
				pd = ProgressDialog.show(MapaBeneficioFromPushActivity.this, "", "Cargando...");
				pd.setCancelable(false);
			}

			@Override
			protected Integer doInBackground(String... params) {

				itemDiaMagico = requestWS.consultaSucursalDiaMagico(partner_id, partner_shop_id);

				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				pd.dismiss();

				// Rebuilt on every run; onItemClick indexes into this list, so its order matches
				// the adapter rows.
				listSucursales = new ArrayList<HashMap<String,String>>();
				
				if(itemDiaMagico != null && itemDiaMagico.item != null) {
					Log.d("MAS", "sucursales count = "+itemDiaMagico.item.size());
					if(itemDiaMagico.item.size() > 0) {
						
						for(int i = 0; i < itemDiaMagico.item.size(); i++) {
							
							// Entries with id "0" are skipped: no row, no marker, no change to the
							// camera target.
							if(itemDiaMagico.item.get(i).id.equalsIgnoreCase("0") == false) {
								HashMap<String, String> temp = new HashMap<String, String>();
								temp.put("id", itemDiaMagico.item.get(i).id);
								temp.put("partners_id", itemDiaMagico.item.get(i).partners_id);
								temp.put("title", itemDiaMagico.item.get(i).title);
								temp.put("description", itemDiaMagico.item.get(i).description);
								temp.put("location_lat", itemDiaMagico.item.get(i).location_lat);
								temp.put("location_long", itemDiaMagico.item.get(i).location_long);
								temp.put("partners_title", itemDiaMagico.item.get(i).partners_title);
								
								listSucursales.add(temp);
								// Each kept branch overwrites the target, so the camera ends on
								// the last kept one; for three kept branches A, B, C it centers on
								// C.
								latitudActual = Double.parseDouble(itemDiaMagico.item.get(i).location_lat);
								longitudActual = Double.parseDouble(itemDiaMagico.item.get(i).location_long);
								
								agregarPuntos(Double.parseDouble(itemDiaMagico.item.get(i).location_lat), Double.parseDouble(itemDiaMagico.item.get(i).location_long), itemDiaMagico.item.get(i).title, itemDiaMagico.item.get(i).description);
							}
						}
						
						// The adapter and centering run only when the reply had at least one
						// entry.
						adapterList = new ListMapAdapter(listSucursales, MapaBeneficioFromPushActivity.this);
						listView.setAdapter(adapterList);
						centrarMapa();
						
					}
				}
			}
		}.execute("");
	}
	
	public void centrarMapa() {
		// Zoom level 13 is fixed; the target is whatever latitudActual and longitudActual hold at
		// call time.
		if(mMap != null) mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudActual, longitudActual), 13));
		   
	}
	
	@Override
	public void onClick(View v) {
		// Views are compared by identity against the fields bound in setData.
		if(v == volverButton) {
			finish();
		} else if(v == opcionMapaButton) {
			showChangeListMap();
		} else if(v == opcionProgramarButton) {
			showProgramarOption();
		} 
		else if(v == fechaButton) {
			// Opens on the last picked date, or on today as seeded by fechaActual.
			DatePickerDialog dialog = new DatePickerDialog(MapaBeneficioFromPushActivity.this, mDateSetListener, year, month, day);
			dialog.show();
		} 
		else if(v == horaButton) {
			// The last argument false asks for a 12-hour clock in the dialog; the stored value
			// stays in 24-hour form.
			TimePickerDialog dialog = new TimePickerDialog(MapaBeneficioFromPushActivity.this, mTimeSetListener, hour, min, false);
			dialog.show();
		} 
		else if(v == guardarButton) {
			guardarProgramacion();
		} 
	}
	
	/**
	 * Saves the picked time for the next dialog, shows HH:mm on the button and keeps HH:mm:ss for
	 * the request; hour 9 and minute 5 give "09:05" and "09:05:00".
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour, int minute) {
			MapaBeneficioFromPushActivity.this.hour = hour;
			MapaBeneficioFromPushActivity.this.min = minute;
			
			
			horaButton.setText(new StringBuilder().append(pad(hour)).append(":").append(pad(minute)));
			finalHour = String.valueOf(new StringBuilder().append(pad(hour)).append(":").append(pad(minute)).append(":00"));
		}
	};
	
	/**
	 * monthOfYear is zero-based, hence the +1; day 5 with month index 2 shows "5-03-" plus the
	 * year on the button and stores the year followed by "-03-05" as finalDate.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			MapaBeneficioFromPushActivity.this.year = year;
			MapaBeneficioFromPushActivity.this.month = monthOfYear;
			MapaBeneficioFromPushActivity.this.day = dayOfMonth;
			
			fechaButton.setText(new StringBuilder().append(dayOfMonth).append("-").append(pad(monthOfYear + 1)).append("-").append(pad(year)));
			finalDate = String.valueOf(new StringBuilder().append(year).append("-").append(pad(monthOfYear + 1)).append("-").append(pad(dayOfMonth)));
		}
	};
	
	/**
	 * When the scheduling panel is already hidden, a tap flips between map and list; when it is
	 * open, the tap only closes it and keeps the current map or list view.
	 */
	public void showChangeListMap() {
		
		
		if(programarLayout.getVisibility() == View.GONE) {
			if(listaLayout.getVisibility() == View.VISIBLE) {
				showMapOption();
			} else {
				showListOption();
			}
		}
		programarLayout.setVisibility(View.GONE);
		
		opcionProgramarButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_opciontab_off));
		opcionMapaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_opciontab_on));
		
	}
	
	/**
	 * Picker state, seeded by fechaActual and updated by the two listeners.
	 */
	int day, month, year, min, hour;
	/**
	 * Opens the scheduling panel over the map or list and marks its tab as active.
	 */
	public void showProgramarOption() {
		
		
		programarLayout.setVisibility(View.VISIBLE);
		
		opcionProgramarButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_opciontab_on));
		opcionMapaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_opciontab_off));
		
	}
	
	public void guardarProgramacion() {
		
		// Date and hour count as unset while their buttons still read FECHA or HORA, which is only
		// replaced by the picker listeners.
		if(emailEditText.getText().toString().equalsIgnoreCase("") || fechaButton.getText().toString().equalsIgnoreCase("FECHA") || horaButton.getText().toString().equalsIgnoreCase("HORA")) {
			UtilityCommon.dialogSimpleOK(MapaBeneficioFromPushActivity.this, "Debe llenar todos los campos", false);
			
		} else {
			// Email is captured on the main thread so the background task reads a fixed value.
			finalEmail = emailEditText.getText().toString();
			if(NetworkState.isConnectedToInternet(MapaBeneficioFromPushActivity.this)) {
				enviarData();
			
			} else {
			
				UtilityCommon.dialogSimpleOK(MapaBeneficioFromPushActivity.this, "Necesita internet para guardar", false);
					
			}
		}
	}
	
	/**
	 * Posts the email, the offer id and a "yyyy-MM-dd HH:mm:ss" timestamp built from finalDate and
	 * finalHour.
	 */
	public void enviarData() {
		new AsyncTask<String, Integer, Integer>() {
			protected void onPreExecute() {
				pd = ProgressDialog.show(MapaBeneficioFromPushActivity.this, "", "Guardando...");
				pd.setCancelable(false);
			}

			@Override
			protected Integer doInBackground(String... params) {

				resultadoProgramar = requestWS.programarBeneficio(finalEmail, item.get("id"), finalDate+" "+finalHour);
				
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				pd.dismiss();

				// Success is judged only by the reply containing the text "true"; on success the
				// panel closes via showChangeListMap.
				if(resultadoProgramar.contains("true")) {
					UtilityCommon.dialogSimpleOK(MapaBeneficioFromPushActivity.this, "El evento ha sido programado, el sistema le enviará un correo electrónico a la fecha y hora seleccionada.", false);
					showChangeListMap();
				} else {
					UtilityCommon.dialogSimpleOK(MapaBeneficioFromPushActivity.this, "No fue posible prgaramar el evento, por favor intente nuevamente.", false);
					
					
				}
				
			}
		}.execute("");
	}
	
	/**
	 * Two-digit padding for values below ten: 7 gives "07", 12 stays "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position maps straight into listSucursales because the adapter was built from that same
		// list.
		HashMap<String, String> temp = listSucursales.get(position);
		latitudActual = Double.parseDouble(temp.get("location_lat"));
		longitudActual = Double.parseDouble(temp.get("location_long"));
		// Switches to the map before moving the camera so the tapped branch is visible.
		showMapOption();
		centrarMapa();
	}
	
	/**
	 * Opens a Facebook share page in whatever app handles the URL; title and summary are
	 * URL-encoded, while the image path is appended with its leading "./" removed and no encoding.
	 */
	public void shareFB(View view) {
        String share_link = "http://www.facebook.com/sharer/sharer.php?s=100";
        share_link+= "&p[url]=https://www.facebook.com/ExamplePage/app_YOUR_FACEBOOK_APP_ID";
        share_link+= "&p[images][0]="+ UtilityCommon.domain+"cards2/"+item.get("partners_image").replace("./", "");
        share_link+= "&p[title]="+Uri.encode(item.get("title"));
        share_link+= "&p[summary]="+Uri.encode(item.get("description"));

        Log.d("DEBUG", share_link);

        Intent myIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(share_link));
        startActivity(myIntent);

    }
	
	/**
	 * Status text is partners title, offer title and description, each encoded and joined by
	 * encoded spaces.
	 */
	public void shareTW(View view) {

        String share_link = "https://twitter.com/home?status=";
        share_link+= Uri.encode(item.get("partners_title"));
        share_link+= Uri.encode(" "+item.get("title"));
        share_link+= Uri.encode(" "+item.get("description"));

        Log.d("DEBUG", share_link);

        Intent myIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(share_link));
        startActivity(myIntent);

    }
	
	@SuppressLint("NewApi")
	public void getInfoFromWS() {

		// The thread policy is relaxed for the calling thread before starting the fetch thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Dismissed by progressHandler whether or not the parse succeeded.
		progressDialog = ProgressDialog.show(MapaBeneficioFromPushActivity.this, "Demo Cards", "Loading...", true);

		new Thread(new Runnable() {
			public void run() {

				String url = "http://api.example/cards2/resourcePHP/beneficiosCRUD.php?requestID=list&searchfield=beneficios.id&searchdetail="+Uri.encode(beneficios_id);
				XMLParser parser = new XMLParser(url);
				// Message is taken before parsing so one is always sent, letting the handler close
				// the dialog even after a failure.
				Message message = progressHandler.obtainMessage(); 
				try {
					message.obj = parser.parse(); 
				} catch (RuntimeException e) {
					// Offline or a broken reply: obj stays null and the handler shows nothing.
					e.printStackTrace();
				}
				progressHandler.sendMessage(message); 

			}
		}).start();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	public final Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			
			if(msg.obj != null) {
								
				data = (LinkedList<HashMap<String, String>>) msg.obj;
				// Only the first record is shown; an empty list would fail at get(0).
				setData(data.get(0));
				Log.d("DEBUG", data.toString());
			}

			progressDialog.dismiss();
		}
	};
	
	/**
	 * Call order matters: fechaActual seeds the pickers and initImageLoader must run before
	 * displayImage below.
	 */
	protected void setData(HashMap<String, String> item) {
		fechaActual();
		this.item = item;
		tituloGeneralString = item.get("partners_title");
		partner_id = item.get("partners_id");
		partner_shop_id = item.get("partners_shops_id");
		// The offer id drives descripcionOferta and is also sent when scheduling.
		partner_offers_id = item.get("id");
		
		initImageLoader();
		
		tituloGeneral = (TextView) findViewById(R.id.mapabeneficio_titutlo_general);
		tituloGeneral.setText(tituloGeneralString);
		
		listView = (ListView) findViewById(R.id.mapabeneficio_listview);
		listView.setOnItemClickListener(this);
		
		opcionMapaButton = (LinearLayout) findViewById(R.id.mapabeneficio_opcionmapa);
		opcionMapaButton.setOnClickListener(this);
		opcionProgramarButton = (LinearLayout) findViewById(R.id.mapabeneficio_opcionprogramar);
		opcionProgramarButton.setOnClickListener(this);
		
		programarLayout = (LinearLayout) findViewById(R.id.mapabeneficio_programr_layout);
		listaLayout = (LinearLayout) findViewById(R.id.mapabeneficio_lista_layout);
		
		opcionMapListTv = (TextView) findViewById(R.id.mapabeneficio_maplist_textview);
		opcionMapListIv = (ImageView) findViewById(R.id.mapabeneficio_icono_maplist);
		
		tituloTextView = (TextView) findViewById(R.id.mapabeneficio_titulo);
		descripcionTextView = (TextView) findViewById(R.id.mapabeneficio_descripcion);
		promoTextView = (TextView) findViewById(R.id.mapabeneficio_promo);
		promoTextView.setText(item.get("title"));
		
		tituloTextView.setText(item.get("partners_title"));
		descripcionTextView.setText(item.get("description"));
		
		// Known promo types get their own text color, and tarifa and upgrade also change text
		// size; any other type keeps the layout style.
		String type = item.get("type");
		if(type.equalsIgnoreCase("2x1")) {
			promoTextView.setTextColor(Color.parseColor("#e9294c"));
		} else if(type.equalsIgnoreCase("gratis")) {
			promoTextView.setTextColor(Color.parseColor("#0367b0"));
		} else if(type.equalsIgnoreCase("porcentaje")) {
			promoTextView.setTextColor(Color.parseColor("#00a1e1"));
		} else if(type.equalsIgnoreCase("quetzales")) {
			promoTextView.setTextColor(Color.parseColor("#f07b20"));
		} else if(type.equalsIgnoreCase("tarifa")) {
			promoTextView.setTextColor(Color.parseColor("#fcb91a"));
			promoTextView.setTextSize(13);
		} else if(type.equalsIgnoreCase("upgrade")) {
			promoTextView.setTextColor(Color.parseColor("#7ab04c"));
			promoTextView.setTextSize(18);
		} 
		
		logoImageView = (ImageView) findViewById(R.id.mapabeneficio_logo);
		// Logo URL joins the shared domain, the cards2 path and the record's image path with its
		// "./" prefix removed.
		imageLoader.displayImage(UtilityCommon.domain+"cards2/"+item.get("partners_image").replace("./", ""), logoImageView);
		
		volverButton = (LinearLayout) findViewById(R.id.mapabeneficio_volver_button);
		volverButton.setOnClickListener(this);
		
		// Programar
		
		guardarButton = (Button) findViewById(R.id.mapabeneficio_programar_button);
		horaButton = (Button) findViewById(R.id.mapabeneficio_hora_button);
		fechaButton = (Button) findViewById(R.id.mapabeneficio_fecha_button);
		emailEditText = (EditText) findViewById(R.id.mapabeneficio_email_edittext);
		
		guardarButton.setOnClickListener(this);
		horaButton.setOnClickListener(this);
		fechaButton.setOnClickListener(this);
		
		// Without a connection the map and branches are never loaded; the dialog flag passed as
		// true differs from the other calls here.
		if(NetworkState.isConnectedToInternet(MapaBeneficioFromPushActivity.this)) {
			descripcionOferta();
		} else {
		
			UtilityCommon.dialogSimpleOK(MapaBeneficioFromPushActivity.this, "Necesita internet para acceder", true);
			
		}
		
		// Logging the visit runs regardless of the connectivity check above.
		saveHistorial();
		
		// Screen name combines offer title and partner title so each benefit is reported
		// separately.
		Tracker t = getTracker(TrackerName.APP_TRACKER);
		t.setScreenName("Beneficio: "+item.get("title")+", "+item.get("partners_title"));
		t.send(new HitBuilders.AppViewBuilder().build());
		
	}
	
	public void saveHistorial() {
        SharedPreferences myPrefs = getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        // Both values default to an empty string when absent and are sent as is.
        uuid = myPrefs.getString("uuid", "");
        api = myPrefs.getString("api", "");

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        new Thread(new Runnable() {
            public void run() {

                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("requestID", "save_activity"));
                nameValuePairs.add(new BasicNameValuePair("uuid", uuid+""));
                nameValuePairs.add(new BasicNameValuePair("api", api+""));
                // Activity text names the offer and partner, read from item on the worker thread.
                nameValuePairs.add(new BasicNameValuePair("accion", "Ingreso al beneficio: "+item.get("title")+", "+item.get("partners_title")));

                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("http://api.example/cards2/resourcePHP/geoposition.php");
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);

                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    Log.d("HTTP", "HTTP: OK");

                    BufferedReader r = new BufferedReader(new InputStreamReader(is));
                    StringBuilder total = new StringBuilder();
                    String line = null;
                    // Reads the whole reply only to log it; nothing else uses the result.
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }

                    Log.d("DEBUG", "====> RESULT HISTORY:"+total.toString());

                } catch (Exception e) {
                    Log.e("HTTP", "Error in http connection " + e.toString());
                }

            }
        }).start();

    }

	/**
	 * Used only for the initial fetch, separate from pd used by the AsyncTasks.
	 */
	private ProgressDialog progressDialog;
	
}
