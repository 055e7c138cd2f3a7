/*
 * Despite its name, this is a LinearLayout. When onFinishInflate is called, it inflates
 * R.layout.terceros into itself, loads the image whose URL SplashActivity stored into the image
 * view, posts a visit record for this screen on a new thread, and sends an analytics screen view
 * named "Terceros". All of this happens only when that method is called, not when the constructor
 * runs.
 */
package com.obreno.tarjetasgtc.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obreno.tarjetasgtc.utility.RequestWS;
import com.obreno.tarjetasgtc.utility.UtilityCommon;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The "Terceros" screen of the Mas panel: its image, a visit record and a screen view.
 */
public class TercerosActivity extends LinearLayout {

	private ImageView imageView;

	public TercerosActivity(Context context) {
		super(context);
	}

	public void onFinishInflate() {
		LayoutInflater.from(getContext()).inflate(R.layout.terceros, this);

		// Home has already configured the shared loader.
		imageView = (ImageView) findViewById(R.id.terceros_imageview);
		// If the start's read failed, urlImageTerceros is still unset, and the loader is given
		// that value.
		ImageLoader.getInstance().displayImage(UtilityCommon.urlImageTerceros, imageView);

		saveHistorial();

		// A new tracker is made from the global_tracker config on every call.
		Tracker t = GoogleAnalytics.getInstance(getContext()).newTracker(R.xml.global_tracker);
		t.setScreenName("Terceros");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	public void saveHistorial() {
		SharedPreferences settings = getContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		// When these settings are absent, the visit is still posted, with empty uuid and api.
		final String uuid = settings.getString("uuid", "");
		final String api = settings.getString("api", "");

		// enviar blocks on the network, so it runs off the main thread; its reply, and the null it
		// gives on failure, are both dropped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				new RequestWS().enviar("http://backend.example/tarjetasgtc2/resourcePHP/geoposition.php",
						"requestID", "save_activity", "uuid", uuid, "api", api, "accion", "Ingreso a terceros.");
			}
		}).start();
	}
}
