/*
 * Shows one promotion received in the launching Intent as a string map plus a date, loads its
 * offer description and then its branch list from a web service, and shows the branches as map
 * markers and list rows. onCreate reads the extras, seeds the date and time fields, and starts
 * descripcionOferta, whose completion loads the map and starts buscarSucursales. Tapping a row
 * recenters the map, and the save button sends an email reminder through enviarData. The year,
 * month, day, hour, min, finalDate and finalHour fields are shared by the initialisers, the picker
 * listeners, the dialogs and the reminder request. Each visit is also logged by a background POST
 * and an analytics screen hit.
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
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the click listener for the buttons and the item listener for the branch list, so onClick
 * dispatches by comparing the clicked view with the stored fields.
 */
@SuppressLint("NewApi")
public class MapaMagicoActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout volverButton;		//Back button

    private LinearLayout opcionMapaButton;
    private LinearLayout opcionProgramarButton;

    private LinearLayout programarLayout;
    private LinearLayout listaLayout;

    private TextView opcionMapListTv;
    private ImageView opcionMapListIv;

    private ImageView logoImageView;

    private TextView tituloTextView;
    private TextView descripcionTextView;
    private TextView promoTextView;

    private Button guardarButton;
    private Button horaButton;
    private Button fechaButton;
    private EditText emailEditText;

    /**
     * Captured on the UI thread in guardarProgramacion before enviarData's worker reads it.
     */
    private String finalEmail;

    //Map variables

    private ListView listView;
    private ListMapAdapter adapterList;

    /**
     * Stays null until cargarMapa obtains a map; while null, agregarPuntos and centrarMapa do
     * nothing.
     */
    private GoogleMap mMap;
    /**
     * Shared by all three AsyncTasks: each one replaces it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private ProgressDialog pd = null;

    Items itemDiaMagico;
    RequestWS requestWS = new RequestWS();

    /**
     * Promotion map from the "item" extra; the keys read are partners_id, partners_shops_id, id,
     * partners_title, partners_image, type_promo, promo, description and partners_description.
     */
    HashMap<String, String> item = new HashMap<String, String>();

    private String partner_shop_id = "";
    private String partner_id = "";
    private String partner_offers_id = "";
    private String startDate = "";
    /**
     * Holds fechaEnLetras applied to startDate.
     */
    private String diaMagico = "";

    ImageLoader imageLoader;

    /**
     * Rebuilt on each buscarSucursales completion, in the same order as the adapter rows, so
     * onItemClick can index it by position; null until that first completion.
     */
    ArrayList<HashMap<String, String>> listSucursales;

    /**
     * Camera target; 0 and 0 together mean unset, and centrarMapa replaces them with fixed
     * fallback coordinates.
     */
    private double latitudActual = 0;
    private double longitudActual = 0;

    Items itemDescripcion;

    /**
     * Raw reply of programarDiaMagico, judged by whether it contains "true".
     */
    private String resultadoProgramar = "";

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Cache of one Tracker per TrackerName, filled lazily by getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Creates a tracker on the first request for an id and returns the cached one afterwards;
     * synchronized so two callers can't both create one. All three branches use the same
     * configuration resource, so the trackers differ only as separate instances.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which is why it precedes the
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mapamagico);

        // Seeds the picker fields from the clock; escribirFechaInicial and escribirHoraInicial
        // later overwrite them with the offer date and 08:00.
        fechaActual();

        Bundle bundle = getIntent().getExtras();
        // Requires extras holding a HashMap under "item" and a string under "fecha"; onCreate
        // throws without them.
        item = (HashMap<String, String>) bundle.get("item");

        partner_id = item.get("partners_id");
        partner_shop_id = item.get("partners_shops_id");
        partner_offers_id = item.get("id");
        startDate = bundle.getString("fecha");

        UtilityDate uDate = new UtilityDate();
        diaMagico = uDate.fechaEnLetras(startDate);

        // Must run before the displayImage call below, because the ImageLoader singleton needs its
        // configuration first.
        initImageLoader();

        listView = (ListView)findViewById(R.id.mapamagico_listview);
        listView.setOnItemClickListener(this);

        opcionMapaButton = (LinearLayout)findViewById(R.id.mapamagico_opcionmapa);
        opcionMapaButton.setOnClickListener(this);

        opcionProgramarButton = (LinearLayout)findViewById(R.id.mapamagico_opcionprogramar);
        opcionProgramarButton.setOnClickListener(this);
        programarLayout = (LinearLayout)findViewById(R.id.mapamagico_programr_layout);

        listaLayout = (LinearLayout)findViewById(R.id.mapamagico_lista_layout);

        opcionMapListTv = (TextView)findViewById(R.id.mapamagico_maplist_textview);
        opcionMapListIv = (ImageView)findViewById(R.id.mapamagico_icono_maplist);

        tituloTextView = (TextView)findViewById(R.id.mapamagico_titulo);
        descripcionTextView = (TextView)findViewById(R.id.mapamagico_descripcion);
        promoTextView = (TextView)findViewById(R.id.mapamagico_promo_textview);
        setTextPromo();

        logoImageView = (ImageView)findViewById(R.id.mapamagico_logo);
        // Every "./" in partners_image is removed, so "./img/a.png" loads from domain +
        // "tarjetasgtc2/img/a.png".
        ImageLoader.getInstance().displayImage(UtilityCommon.domain+"tarjetasgtc2/"+item.get("partners_image").replace("./", ""), logoImageView);

        volverButton = (LinearLayout)findViewById(R.id.mapamagico_volver_button);
        volverButton.setOnClickListener(this);

        guardarButton = (Button)findViewById(R.id.mapamagico_programar_button);
        horaButton = (Button)findViewById(R.id.mapamagico_hora_button);
        fechaButton = (Button)findViewById(R.id.mapamagico_fecha_button);
        emailEditText = (EditText)findViewById(R.id.mapamagico_email_edittext);

        guardarButton.setOnClickListener(this);
        horaButton.setOnClickListener(this);
        fechaButton.setOnClickListener(this);

        // These write button text, so they run only after the buttons are found.
        escribirFechaInicial();
        escribirHoraInicial();

        // Without a connection the whole chain is skipped: no description, map or branches load.
        if(NetworkState.isConnectedToInternet(this)){
            descripcionOferta();
        }
        else{
            UtilityCommon.dialogSimpleOK(this, "Necesita internet para acceder", true);
        }

        // Runs whether or not there is a connection; a failure is only logged.
        saveHistorial();

        Tracker t = getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Promoción: "+item.get("partners_title"));
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    //Colores por tipo promocion
    public void setTextPromo(){
        // Picks the text color by a case-insensitive match on type_promo; "tarifa" and "upgrade"
        // also change the text size, and any other type keeps the layout's color and size.
        String type =item.get("type_promo");

        promoTextView.setText(item.get("promo"));
        if(type.equalsIgnoreCase("2x1")){
            promoTextView.setTextColor(Color.parseColor("#e9294c"));
        }else if(type.equalsIgnoreCase("gratis")){
            promoTextView.setTextColor(Color.parseColor("#0367b0"));
        }else if(type.equalsIgnoreCase("porcentaje")){
            promoTextView.setTextColor(Color.parseColor("#00a1e1"));
        }else if(type.equalsIgnoreCase("quetzales")){
            promoTextView.setTextColor(Color.parseColor("#f07b20"));
        }else if(type.equalsIgnoreCase("tarifa")){
            promoTextView.setTextColor(Color.parseColor("#fcb91a"));
            promoTextView.setTextSize(13);
        }else if(type.equalsIgnoreCase("upgrade")){
            promoTextView.setTextColor(Color.parseColor("#7ab04c"));
            promoTextView.setTextSize(18);
        }
    }

    public void escribirFechaInicial(){
        String[] fechaDMA;

        // Index 0 is read as the year, 1 as the month and 2 as the day.
        fechaDMA = UtilityDate.fechaDMA(startDate);

        Log.d("MAS", "fechadma = "+fechaDMA.length);

        // The button shows day-month-year while finalDate is year-month-day.
        fechaButton.setText(fechaDMA[2]+"-"+fechaDMA[1]+"-"+fechaDMA[0]);

        year = Integer.parseInt(fechaDMA[0]);
        // DatePickerDialog expects a zero-based month
        month = Integer.parseInt(fechaDMA[1]) - 1;
        day = Integer.parseInt(fechaDMA[2]);
        // For a month part of "3", month becomes 2 for the picker and pad(3) gives "03" in
        // finalDate.
        finalDate = year+"-"+pad(month+1)+"-"+pad(day);
    }

    public void escribirHoraInicial(){
        // Keeps the button text, the picker fields and finalHour at one consistent 08:00 default.
        horaButton.setText("08:00");
        hour = 8;
        min = 0;
        finalHour = "08:00:00";
    }

    public void fechaActual(){
        Calendar calendar = Calendar.getInstance();
        min = calendar.get(Calendar.MINUTE);
        // Calendar.HOUR is the 12-hour clock value, 0 to 11.
        hour = calendar.get(Calendar.HOUR);

        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
    }

    public void showListOption(){
        // The label names the mode the button switches to: while the list shows, it offers MAPA.
        opcionMapListTv.setText("MAPA");
        opcionMapListIv.setImageResource(R.drawable.icon_mapa);

        listaLayout.setVisibility(View.VISIBLE);
    }

    public void showMapOption(){
        opcionMapListTv.setText("LISTA");
        opcionMapListIv.setImageResource(R.drawable.icon_lista);

        listaLayout.setVisibility(View.GONE);
    }

    public void cargarMapa(){
        // Fetches the map only once; if getMap yields null, mMap stays null and a later call tries
        // again.
        if(mMap == null){
            mMap = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

            if(mMap != null){
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // Showing the device location needs location permission at runtime.
                mMap.setMyLocationEnabled(true);
            }
        }
    }

    /**
     * Adds nothing when cargarMapa got no map.
     */
    public void agregarPuntos(double latitud, double longitud, String titulo, String descripcion){
        if(mMap != null) mMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitud, longitud))
                .title(titulo)
                .snippet(descripcion)
        );
    }

    private void initImageLoader() {
        // Enables disk caching, in-sample downscaling and RGB_565, which uses two bytes per pixel
        // instead of four.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // A weak memory cache lets the garbage collector reclaim bitmaps, and up to five threads
        // load images.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .threadPoolSize(5);


        ImageLoaderConfiguration config = builder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    public void descripcionOferta(){
        // doInBackground returns null; the result travels through the itemDescripcion field, which
        // onPostExecute reads on the UI thread.
        AsyncTask<String, Integer, Integer> atask = new AsyncTask<String, Integer, Integer>(){
            @Override
            protected void onPreExecute() {
                // A non-cancelable dialog blocks the screen until the reply arrives.
                pd = ProgressDialog.show(MapaMagicoActivity.this, "", "Cargando...");
                pd.setCancelable(false);
            }
            @Override
            protected Integer doInBackground(String... params) {
                itemDescripcion = requestWS.consultaDescripcionOferta(partner_offers_id);
                return null;
            }
            @Override
            protected void onPostExecute(Integer result) {
                pd.dismiss();

                // Rows whose id is "0" are skipped; if several rows qualify, each overwrites the
                // text, so the last one wins. The title comes from the Intent and is set only when
                // a row qualifies.
                if(itemDescripcion != null && itemDescripcion.item != null && itemDescripcion.item.size() > 0){
                    for(int i = 0; i < itemDescripcion.item.size(); i++){
                        if(!itemDescripcion.item.get(i).id.equalsIgnoreCase("0")){
                            tituloTextView.setText(item.get("partners_title"));
                            descripcionTextView.setText(itemDescripcion.item.get(i).magicdays_description);
                        }
                    }

                }

                // Runs even when the description query returned nothing, so branches still load.
                cargarMapa();
                buscarSucursales();
            }
        };

        atask.execute("");
    }

    public void buscarSucursales(){
        AsyncTask<String, Integer, Integer> atask = new AsyncTask<String, Integer, Integer>(){
            @Override
            protected void onPreExecute() {
                pd = ProgressDialog.show(MapaMagicoActivity.this, "", "Cargando...");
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

                // A fresh list each time; if no rows come back, no adapter is set and the camera
                // is not moved.
                listSucursales = new ArrayList<HashMap<String,String>>();

                if(itemDiaMagico != null && itemDiaMagico.item != null && itemDiaMagico.item.size() > 0){
                    Log.d("MAS", "sucursales count = "+itemDiaMagico.item.size());
                    for(int i = 0; i < itemDiaMagico.item.size(); i++){
                        if(!itemDiaMagico.item.get(i).id.equalsIgnoreCase("0")){
                            HashMap<String, String> hash = new HashMap<String, String>();

                            hash.put("id", itemDiaMagico.item.get(i).id);
                            hash.put("partners_id", itemDiaMagico.item.get(i).partners_id);
                            hash.put("title", itemDiaMagico.item.get(i).title);
                            hash.put("description", itemDiaMagico.item.get(i).description);
                            hash.put("location_lat", itemDiaMagico.item.get(i).location_lat);
                            hash.put("location_long", itemDiaMagico.item.get(i).location_long);
                            hash.put("partners_title", itemDiaMagico.item.get(i).partners_title);

                            listSucursales.add(hash);

                            // Overwritten per valid row, so the camera ends on the last branch;
                            // parseDouble throws on a non-numeric coordinate.
                            latitudActual = Double.parseDouble(itemDiaMagico.item.get(i).location_lat);
                            longitudActual = Double.parseDouble(itemDiaMagico.item.get(i).location_long);

                            agregarPuntos(Double.parseDouble(itemDiaMagico.item.get(i).location_lat),
                                    Double.parseDouble(itemDiaMagico.item.get(i).location_long),
                                    itemDiaMagico.item.get(i).title,
                                    itemDiaMagico.item.get(i).description);
                        }
                    }

                    adapterList = new ListMapAdapter(listSucursales, MapaMagicoActivity.this);
                    listView.setAdapter(adapterList);

                    centrarMapa();
                }
            }
        };

        atask.execute("");
    }

    public void centrarMapa(){
        // A branch lying exactly at 0,0 is treated as unset too; zoom level 13 is applied either
        // way.
        if(latitudActual == 0 && longitudActual == 0){
            latitudActual = 14.613077;
            longitudActual = -90.516589;
        }
        if(mMap != null) mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudActual, longitudActual), 13));
    }


    //Eventos
    @Override
    public void onClick(View view) {

        if(view == volverButton){
            finish();
        }
        else if(view == opcionMapaButton){
            showChangeListMap();
        }
        else if(view == opcionProgramarButton){
            showProgramarOption();
        }
        else if(view == fechaButton){
            // month is already zero-based, as DatePickerDialog expects.
            new DatePickerDialog(this,
                    mDateSetListener,
                    year, month,day).show();
        }
        else if(view == horaButton){
            // false asks for a 12-hour display; the listener still receives the hour as 0 to 23.
            new TimePickerDialog(this,
                    mTimeSetListener,
                    hour, min, false).show();
        }
        else if(view == guardarButton){
            guardarProgramacion();
        }
    }

    public void showChangeListMap(){
        // Toggles list and map only while the scheduling panel is hidden; if it was open, it is
        // just closed and the current mode stays.
        if(programarLayout.getVisibility() == View.GONE){
            if(listaLayout.getVisibility() == View.VISIBLE){
                showMapOption();
            }
            else{
                showListOption();
            }
        }
        programarLayout.setVisibility(View.GONE);
        opcionProgramarButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_opciontab_off));
        opcionMapaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_opciontab_on));
    }

    public void showProgramarOption(){
        programarLayout.setVisibility(View.VISIBLE);
        opcionProgramarButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_opciontab_on));
        opcionMapaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_opciontab_off));
    }

    public void guardarProgramacion(){
        // The placeholders only appear after a successful save; at startup the buttons show the
        // offer date and 08:00, which are also what is sent unless others are picked.
        if(emailEditText.getText().toString().equalsIgnoreCase("") ||
                fechaButton.getText().toString().equalsIgnoreCase("FECHA") ||
                horaButton.getText().toString().equalsIgnoreCase("HORA")){

            // Only emptiness is checked for the email, so any non-empty text passes.
            UtilityCommon.dialogSimpleOK(this, "Debe llenar todos los campos", false);
        }
        else{
            finalEmail = emailEditText.getText().toString();

            if(NetworkState.isConnectedToInternet(this)){
                enviarData();
            }
            else{
                UtilityCommon.dialogSimpleOK(this, "Necesita internet para guardar", false);
            }
        }
    }

    public void enviarData(){
        AsyncTask<String, Integer, Integer> atask = new AsyncTask<String, Integer, Integer>(){
            @Override
            protected void onPreExecute() {
                pd = ProgressDialog.show(MapaMagicoActivity.this, "", "Guardando...");
                pd.setCancelable(false);
            }
            @Override
            protected Integer doInBackground(String... params) {
                // Sends the email, the partner title and description from the Intent, the shown
                // title and description, and a timestamp of the form yyyy-MM-dd HH:mm:ss.
                resultadoProgramar = requestWS.programarDiaMagico(finalEmail,
                        item.get("partners_title"),
                        item.get("partners_description"),
                        tituloTextView.getText().toString(),
                        descripcionTextView.getText().toString(),
                        finalDate+" "+finalHour);
                return null;
            }
            @Override
            protected void onPostExecute(Integer result) {
                pd.dismiss();

                // Any reply containing "true" anywhere counts as success.
                if(resultadoProgramar.contains("true")){
                    UtilityCommon.dialogSimpleOK(MapaMagicoActivity.this, "El evento ha sido programado, el sistema le enviará un correo electrónico a la fecha y hora seleccionada.", false);

                    // Restores the placeholders, which guardarProgramacion rejects until a new
                    // date and time are picked; the pickers still open on the previous values,
                    // because year, month, day, hour and min are not reset.
                    emailEditText.setText("");
                    fechaButton.setText("FECHA");
                    horaButton.setText("HORA");

                    // Closes the scheduling panel and returns to the list or map.
                    showChangeListMap();
                }
                else{
                    UtilityCommon.dialogSimpleOK(MapaMagicoActivity.this, "No fue posible prgaramar el evento, por favor intente nuevamente.", false);
                }
            }
        };

        atask.execute("");
    }

    //	-----------------------------------------------------------------------
    // Salida de la fecha y hora seleccionadas

    int hour;
    /**
     * Picker state; after a pick, hour holds 0 to 23.
     */
    int min;
    /**
     * Always of the form HH:mm:00.
     */
    private String finalHour;

    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hrs, int min) {
            hour = hrs;
            // The parameter min shadows the field, hence the qualified assignment.
            MapaMagicoActivity.this.min = min;
            horaButton.setText(pad(hrs)+":"+pad(min));
            // A pick of 14 hours and 5 minutes gives "14:05" on the button and "14:05:00" here.
            finalHour = pad(hrs)+":"+pad(min)+":00";
        }
    };

    int year;
    /**
     * Zero-based, as the date picker reports it.
     */
    int month;
    int day;
    /**
     * Always of the form yyyy-MM-dd.
     */
    private String finalDate;

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int yr, int mnt, int dy) {
            year = yr;
            month = mnt;
            day = dy;

            // For mnt 0 and dy 9, finalDate ends in "-01-09"; pad leaves four-digit years
            // unchanged.
            fechaButton.setText(dy+"-"+pad(mnt+1)+"-"+pad(yr));
            finalDate = yr+"-"+pad(mnt+1)+"-"+pad(dy);
        }
    };

    /**
     * Left-pads one-digit values to two digits: 5 gives "05", 12 stays "12".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    //	-----------------------------------------------------------------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position matches listSucursales because the adapter was built from that same list.
        HashMap<String, String> itemLinea = listSucursales.get(position);

        latitudActual = Double.parseDouble(itemLinea.get("location_lat"));
        longitudActual = Double.parseDouble(itemLinea.get("location_long"));

        // Switches to the map before centering so the new camera position is visible.
        showMapOption();
        centrarMapa();
    }

    public void shareFB(View v){
        // Builds a share-dialog URL; title and summary are percent-encoded, while the image URL is
        // appended as is.
        String share_link = "http://www.facebook.com/sharer/sharer.php?s=100";
        share_link += "&p[url]=https://www.facebook.com/ExamplePage/app_YOUR_FACEBOOK_APP_ID";
        share_link += "&p[images][0]="+UtilityCommon.domain+"tarjetasgtc2/"+item.get("partners_image").replace("./", "");
        share_link += "&p[title]="+Uri.encode(item.get("promo"));
        share_link += "&p[summary]="+Uri.encode(item.get("description"));

        Log.d("DEBUG",share_link);

        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(share_link));
        startActivity(myIntent);
    }

    public void shareTW(View v){
        // Title, promo and description are encoded one at a time with their joining spaces, so the
        // status text stays a valid query value.
        String share_link = "https://twitter.com/home?status=";
        share_link += Uri.encode(item.get("partners_title"));
        share_link += Uri.encode(" "+item.get("promo"));
        share_link += Uri.encode(" "+item.get("description"));

        Log.d("DEBUG",share_link);

        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(share_link));
        startActivity(myIntent);
    }

    public String uuid;
    public String api;

    public void saveHistorial(){

        // uuid and api default to an empty string when the "SETTINGS" preferences lack them.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        uuid = settings.getString("uuid", "");
        api = settings.getString("api", "");

        StrictMode.ThreadPolicy policy = new
                StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Replaces the calling thread's StrictMode policy with one that permits everything.
        StrictMode.setThreadPolicy(policy);

        // A plain thread not tied to the activity's lifecycle; nothing waits on its result.
        Thread thread = new Thread(new Runnable() {
            public void run() {

                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Form fields for the visit log: the request id, the stored uuid and api, and an
                // action text naming the partner.
                nameValuePairs.add(new BasicNameValuePair("requestID","save_activity"));
                nameValuePairs.add(new BasicNameValuePair("uuid", uuid+""));
                nameValuePairs.add(new BasicNameValuePair("api", api+""));
                nameValuePairs.add(new BasicNameValuePair("accion","Ingreso a una promoción: "+item.get("partners_title")));

                try
                {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://server.example/app/resourcePHP/geoposition.php");
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    Log.d("HTTP", "HTTP: OK");

                    // The body is read line by line and joined without newlines, only to be
                    // logged.
                    BufferedReader r = new BufferedReader(new InputStreamReader(is));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }

                    Log.d("DEBUG","====> RESULT HISTORY:"+total.toString());

                }catch(Exception e){
                    // Network and read errors both end here and are logged; the user is not told.
                    Log.e("HTTP", "Error in http connection "+e.toString());
                }
            }
        });
        thread.start();

    }

}
