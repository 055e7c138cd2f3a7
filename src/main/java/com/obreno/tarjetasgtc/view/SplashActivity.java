/*
 * Launcher that reads the image paths and the magic-day list from the server on a background task,
 * stores them in UtilityCommon's static fields, then starts Home and finishes itself. Both reads
 * run one after the other on the worker thread, and their results are applied only in
 * onPostExecute on the main thread. A read that gives null leaves the matching static fields
 * unchanged, and Home opens either way.
 */
package com.obreno.tarjetasgtc.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obreno.tarjetasgtc.entity.Item;
import com.obreno.tarjetasgtc.entity.Items;
import com.obreno.tarjetasgtc.utility.RequestWS;
import com.obreno.tarjetasgtc.utility.UtilityCommon;
import com.obreno.tarjetasgtc.utility.UtilityDate;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Launcher: reads the image paths and the magic days from the server, then opens Home. Home opens
 * even when a read fails.
 */
public class SplashActivity extends Activity {

	RequestWS requestWS = new RequestWS();
	/**
	 * Set in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so the
	 * main thread sees what the worker stored.
	 */
	Items recursos;
	String fechas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new AsyncTask<String, Integer, Integer>() {
			@Override
			protected Integer doInBackground(String... params) {
				recursos = requestWS.consultaRecursos();
				fechas = requestWS.consultaFechas();
				// The task's result is unused; the two replies come back through the fields
				// instead.
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// A failed read, or a reply with no item collection, skips the images and still
				// lets Home open.
				if (recursos != null && recursos.item != null) {
					for (Item recurso : recursos.item) {
						guardarRecurso(recurso.string_id, recurso.value);
					}
				}
				if (fechas != null) {
					// UtilityDate.separarFechas splits the trimmed reply into one string per day;
					// HomeTest expects four days from its backend.
					UtilityCommon.fechasParaPintar = new ArrayList<String>(
							Arrays.asList(UtilityDate.separarFechas(fechas.trim())));
				}
				startActivity(new Intent(SplashActivity.this, Home.class));
				// Finishing takes the splash out of the back stack, so back from Home does not
				// return to it.
				finish();
			}
		}.execute("");
	}

	/**
	 * Paths such as "./img/portada.png" are served under the same host and prefix as the lists.
	 */
	private void guardarRecurso(String stringId, String valor) {
		if (stringId == null || valor == null) {
			return;
		}
		// For example "./img/portada.png" becomes domain + "tarjetasgtc2/img/portada.png"; replace
		// drops every "./" in the path, not only the leading one.
		String url = UtilityCommon.domain + "tarjetasgtc2/" + valor.replace("./", "");
		// Each known id fills exactly one static URL, and any other id is ignored.
		if (stringId.equals("background")) {
			UtilityCommon.urlImageBackground = url;
		} else if (stringId.equals("portada")) {
			UtilityCommon.urlImagePortada = url;
		} else if (stringId.equals("dias_magicos")) {
			UtilityCommon.urlImageDiasMagicos = url;
		} else if (stringId.equals("cuotas")) {
			UtilityCommon.urlImageCuotas = url;
		} else if (stringId.equals("adelantos")) {
			UtilityCommon.urlImageAdelantos = url;
		} else if (stringId.equals("mucho_mas")) {
			UtilityCommon.urlImageMuchoMas = url;
		} else if (stringId.equals("extra")) {
			UtilityCommon.urlImageExtra = url;
		} else if (stringId.equals("canje")) {
			UtilityCommon.urlImageCanje = url;
		} else if (stringId.equals("terceros")) {
			UtilityCommon.urlImageTerceros = url;
		}
	}
}
