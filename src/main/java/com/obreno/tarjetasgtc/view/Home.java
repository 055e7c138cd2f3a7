/*
 * Runs the app's main screen as one activity that swaps custom views in and out of a single
 * content container, instead of starting a new activity for each section. onCreate stores the
 * display height in the shared UtilityCommon.height, and both sizing steps use it to size that
 * container. It then adds the home and menu views and shows any stored push message once.
 * optionSelected, terminos, terceros, muchoMas and extra each clear the container through
 * resetContent before adding a fresh view. The Mas panel lives in a separate overlay layout whose
 * state is held in isActiveMas.
 */
package com.obreno.tarjetasgtc.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obreno.tarjetasgtc.utility.NetworkState;
import com.obreno.tarjetasgtc.utility.UtilityCommon;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;

public class Home extends Activity implements View.OnClickListener {

	private PrincipalHome principalHome;
	private MenuComponent menuComponent;
	private MagicoActivity magicoActivity;
	private BeneficioActivity beneficioActivity;
	private CuotasActivity cuotaActivity;
	/**
	 * activityLayout is the container whose children get replaced; it is looked up again after
	 * every reset and height calculation.
	 */
	private LinearLayout activityLayout, barMenu;
	private MasView masView;
	/**
	 * paramsTemp sizes the home and menu views added at startup; params sizes every view added
	 * later.
	 */
	private LinearLayout.LayoutParams params, paramsTemp;
	private Terminos terminos;
	private MapaMagicoActivity mapaMagicoActivity;
	
	private TercerosActivity tercerosActivity;
	private AdelantosActivity adelantosActivity;
	private MuchoMasActivity muchoMasActivity;
	private ExtraActivity extraActivity;
	
	private ImageView fondoPrincipal;
	private LinearLayout masLayout, touchMasLayout;
	/**
	 * True while a MasView sits in masLayout; every path that empties masLayout sets it back to
	 * false.
	 */
	private boolean isActiveMas = false;
	ImageLoader imageLoader;
	
	/**
	 * Trackers are created lazily and cached per id for the life of this activity.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	public enum TrackerName {
	    APP_TRACKER,
	    GLOBAL_TRACKER,
	    ECOMMERCE_TRACKER, 
	}


	
	/**
	 * Synchronized so that two callers asking for the same id never create two trackers; only the
	 * first call for an id builds one from the global_tracker XML configuration, and later calls
	 * get the cached instance.
	 */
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
		//envio de estadisticas
	    Tracker t = getTracker(TrackerName.APP_TRACKER);
	    t.setScreenName("Home");
	    t.send(new HitBuilders.AppViewBuilder().build());
	    
		// requestWindowFeature must come before setContentView, or the window rejects the feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.home);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The loader must be initialised before displayImage is called below.
		initImageLoader();
		
		// getHeight returns the height in pixels; it goes into the shared static before
		// defineHeightLayout reads it.
		Display display = getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		UtilityCommon.height = height;

		fondoPrincipal = (ImageView) findViewById(R.id.home_fondo_principal);

		// A failure loading the background is only printed, so the screen still opens without it.
		try {
			imageLoader.displayImage(UtilityCommon.urlImageBackground,
					fondoPrincipal);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("MAS", "altura = " + height);

		// Space kept free below the home view grows with the screen: 1920 px gives 1420, 1000
		// gives 650 and 800 gives 550. The same height is then used for the menu bar.
		if (height > 1850) {
			paramsTemp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(height - 500));
			activityLayout = (LinearLayout) findViewById(R.id.home_activity_layout);
		}else
		if (height > 850) {
			paramsTemp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(height - 350));
			activityLayout = (LinearLayout) findViewById(R.id.home_activity_layout);
		} else {
			paramsTemp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(height - 250));
			activityLayout = (LinearLayout) findViewById(R.id.home_activity_layout);
		}

		// Must follow the assignment to UtilityCommon.height, because defineHeightLayout reads
		// only that field.
		defineHeightLayout();

		principalHome = new PrincipalHome(this);
		principalHome.onFinishInflate();
		activityLayout.addView(principalHome, paramsTemp);

		barMenu = (LinearLayout) findViewById(R.id.bar_menu);
		menuComponent = new MenuComponent(this, null);
		menuComponent.onFinishInflate();
		barMenu.addView(menuComponent, paramsTemp);

		masLayout = (LinearLayout) findViewById(R.id.option_mas);
		touchMasLayout = (LinearLayout) findViewById(R.id.touch_close_mas);
		// The close area catches touches outside the Mas panel, and onClick routes them to
		// cerrarOpcionMas.
		touchMasLayout.setOnClickListener(this);
		
		//recuperamos el alert enviado desde el push
		SharedPreferences settings = getSharedPreferences("PUSHALERT", Context.MODE_PRIVATE);
		// Defaults to an empty string when no push message was ever stored.
		String alertTxt = settings.getString("alert", "");
		// "NA" marks a message already handled, so only a real, non-empty message opens the
		// dialog.
		if(alertTxt.equals("NA") == false && alertTxt != null && alertTxt.equals("") == false){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so only OK closes it; the empty handler relies on the button's
			// built-in dismissal.
			builder.setMessage(alertTxt).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

			AlertDialog alert = builder.create();
			
			alert.show();
		}
		
		// Runs whether or not a dialog was shown, so a stored message appears at most once; commit
		// writes synchronously.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("alert", "NA");
		editor.commit();
		
	}// end onCreate

	/**
	 * Height for views added after startup: screens above 1850 px lose 220 px, others lose 90, so
	 * 1920 gives 1700 and 1280 gives 1190.
	 */
	public void defineHeightLayout() {
		if (UtilityCommon.height > 1850) {
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(UtilityCommon.height - 220));
			activityLayout = (LinearLayout) findViewById(R.id.home_activity_layout);
		} else {
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(UtilityCommon.height - 90));
			activityLayout = (LinearLayout) findViewById(R.id.home_activity_layout);
		}
	}

	/**
	 * Options 1–4 replace the content. Option 5 keeps the content and only opens the Mas panel.
	 * Any other value clears the content and adds nothing. The Mas panel is emptied and its touch
	 * area hidden in every case.
	 */
	public void optionSelected(int option) {
		// Option 5 keeps the current content beneath the overlay.
		if (option != 5) {
			resetContent();
		} // end if

		// Clearing the panel first means no earlier panel stays above the new content.
		masLayout.removeAllViews();
		isActiveMas = false;
		touchMasLayout.setVisibility(View.GONE);

		switch (option) {
		case 1:
			opcionMagico();
			break;

		case 2:
			opcionBeneficio();
			break;

		case 3:
			opcionCuotas();
			break;

		case 4:
			opcionAdelantos();
			break;

		case 5:
			opcionMas();
			break;
		}// end switch

	}// end optionSelected

	/**
	 * Each option method builds a new view, completes its inflation by hand and adds it with
	 * params, after the old view was removed by resetContent.
	 */
	private void opcionMagico() {
		magicoActivity = new MagicoActivity(this);
		magicoActivity.onFinishInflate();
		activityLayout.addView(magicoActivity, params);
	}// end opcionMagico

	private void opcionBeneficio() {
		beneficioActivity = new BeneficioActivity(this);
		beneficioActivity.onFinishInflate();
		activityLayout.addView(beneficioActivity, params);
	}// end opcionBeneficio

	private void opcionCuotas() {
		cuotaActivity = new CuotasActivity(this);
		cuotaActivity.onFinishInflate();
		activityLayout.addView(cuotaActivity, params);
	}// end opcionCuotas

	private void opcionAdelantos() {
		adelantosActivity = new AdelantosActivity(this);
		adelantosActivity.onFinishInflate();
		activityLayout.addView(adelantosActivity, params);
	}// end opcionAdelantos

	private void opcionMas() {
		// Toggles the panel: opening adds a new MasView and shows the close area.
		if (isActiveMas) {
			masLayout.removeAllViews();
			isActiveMas = false;
		} else {
			masView = new MasView(this);
			masView.onFinishInflate();
			masLayout.addView(masView);
			touchMasLayout.setVisibility(View.VISIBLE);
			
			isActiveMas = true;
		}
	}// end opcionMas

	/**
	 * Runs the same panel reset as optionSelected but leaves the main content untouched.
	 */
	public void cerrarOpcionMas() {
		masLayout.removeAllViews();
		isActiveMas = false;
		touchMasLayout.setVisibility(View.GONE);
	}

	
	public void mapaMagicoStart(String fecha) {
		// ListaDiaMagico is started only when a connection exists, with the date string passed as
		// "fecha"; otherwise a message is shown.
		if(NetworkState.isConnectedToInternet(this)){
			Intent i = new Intent(this, ListaDiaMagico.class);
			i.putExtra("fecha", fecha);
			startActivity(i);
		}else{
			UtilityCommon.dialogSimpleOK(this, "Necesita internet para acceder", false);
		}
	}// end mapaMagicoStart

	/**
	 * terminos, terceros, muchoMas and extra follow the option pattern but are public, and each
	 * one clears the content itself.
	 */
	public void terminos() {
		resetContent();

		terminos = new Terminos(this);
		terminos.onFinishInflate();
		activityLayout.addView(terminos, params);
	}// end terminos

	public void terceros() {
		resetContent();

		tercerosActivity = new TercerosActivity(this);
		tercerosActivity.onFinishInflate();
		activityLayout.addView(tercerosActivity, params);
	}// end terceros
	
	public void muchoMas() {
		resetContent();

		muchoMasActivity = new MuchoMasActivity(this);
		muchoMasActivity.onFinishInflate();
		activityLayout.addView(muchoMasActivity, params);
	}// end muchoMas

	public void extra() {
		resetContent();

		extraActivity = new ExtraActivity(this);
		extraActivity.onFinishInflate();
		activityLayout.addView(extraActivity, params);
	}// end extra
	
	/**
	 * Removes every child, then looks up the container again so later additions go to the layout's
	 * view.
	 */
	public void resetContent() {
		activityLayout.removeAllViews();
		activityLayout = null;
		activityLayout = (LinearLayout) findViewById(R.id.home_activity_layout);
	}// end resetContent

	/**
	 * Keeps downloads on disk and allows 5 loading threads. The weak memory cache lets the garbage
	 * collector reclaim bitmaps, RGB_565 uses 2 bytes per pixel, and IN_SAMPLE_INT downsamples by
	 * whole-number factors.
	 */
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
	}// end initImageLoader

	// Al presionar el boton de atras, se pregunta si salir de la aplicacion
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean res = false;

		// Back is consumed (true is returned) and only opens a dialog; the activity finishes only
		// on "SI", which also sets the shared UtilityCommon.exit flag.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new AlertDialog.Builder(this).setTitle("Tajertas GTC")
					.setMessage("¿Desea salir de la aplicación?")
					.setPositiveButton("SI", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							UtilityCommon.exit = true;
							finish();
						}

					})
					.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
						// Cancelling only closes the dialog.
						public void onClick(DialogInterface dialog, int which) {

						}

					}).show();

			res = true;

		} else {
			// resto de teclas: comportamiento por defecto
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

	@Override
	public void onClick(View v) {
		// Of this file's views, only the close area registers this listener.
		if(v == touchMasLayout){
			cerrarOpcionMas();
		}
	}
	
}
