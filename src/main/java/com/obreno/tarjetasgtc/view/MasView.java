/*
 * Menu of extra options shown inside Home. Each of six text entries asks Home to open a section,
 * opens the Facebook page in a browser or starts a phone call, and Home is then told to close the
 * menu. onFinishInflate must run before any click, since it inflates the layout, finds the entries
 * and registers this view as their listener.
 */
package com.obreno.tarjetasgtc.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obreno.tarjetasgtc.utility.UtilityCommon;

public class MasView extends LinearLayout implements View.OnClickListener{

	public MasView(Context context)
			{
		super(context);
			}

	private Home home;

	private TextView extra, canje, facebook, contacto, terminos,terceros;

	public void onFinishInflate()
			{
		
		LayoutInflater.from(getContext()).inflate(R.layout.masview, this);

		home = (Home) getContext();

		extra = (TextView) findViewById(R.id.masview_extra);
		canje = (TextView) findViewById(R.id.masview_canje);
		facebook = (TextView) findViewById(R.id.masview_facebook);
		contacto = (TextView) findViewById(R.id.masview_contacto);
		terminos = (TextView) findViewById(R.id.masview_terminos);
		terceros = (TextView) findViewById(R.id.masview_terceros);
		
		extra.setOnClickListener(this);
		canje.setOnClickListener(this);
		facebook.setOnClickListener(this);
		contacto.setOnClickListener(this);
		terminos.setOnClickListener(this);
		terceros.setOnClickListener(this);
		}

	@Override
	public void onClick(View v)
			{

		if (v == extra)
			{
			home.extra();
			}
		else if (v == canje)
			{
			home.muchoMas();
			}
		else if (v == facebook)
			{
			gotoFacebook();
			}
		else if (v == contacto)
			{
			callPhone();
			}
		else if (v == terminos)
			{
			home.terminos();
			}
		else if(v == terceros)
			{
			home.terceros();
			}
		
		// Runs after every click handled here, whichever entry was tapped.
		home.cerrarOpcionMas();
		}

	public void callPhone()
			{
		// ACTION_CALL places the call directly rather than opening the dialer, so the app needs
		// the CALL_PHONE permission or startActivity throws a SecurityException.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel: " + UtilityCommon.phoneContact));
		getContext().startActivity(callIntent);
			}

	public void gotoFacebook()
			{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(UtilityCommon.urlFacebook));
		getContext().startActivity(browserIntent);
			}

	public void gotoTerminos()
			{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(UtilityCommon.urlTerminos));
		getContext().startActivity(browserIntent);
			}
}
