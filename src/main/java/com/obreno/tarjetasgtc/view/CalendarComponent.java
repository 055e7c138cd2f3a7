/*
 * Shows one month as a grid of days, with buttons to step a month back or forward, and passes a
 * tapped day to MagicoActivity.fechaSeleccionada. The calendar field holds the displayed month:
 * onFinishInflate creates it at the current date, and each button press moves it before
 * mostrarCalendario rebuilds the grid from UtilityDate.dataCalendar. gridArray is the same list
 * the adapter shows, so a grid position indexes straight into it.
 */
package com.obreno.tarjetasgtc.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obreno.tarjetasgtc.utility.CustomGridViewAdapter;
import com.obreno.tarjetasgtc.utility.UtilityDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CalendarComponent extends LinearLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	GridView gridView;
	private Calendar calendar;
	private TextView mesActual;
	private TextView anoActual;

	private LinearLayout siguienteButton;
	private LinearLayout anteriorButton;

	CustomGridViewAdapter customGridViewAdapter;
	ArrayList<HashMap<String, String>> gridArray = new ArrayList<HashMap<String, String>>();

	private UtilityDate utilityDate = new UtilityDate();
	private MagicoActivity magicoActivity;

	public CalendarComponent(Context context, MagicoActivity magico) {
		super(context);
		this.magicoActivity = magico;
	}

	@Override
	public void onFinishInflate() {
		LayoutInflater.from(getContext()).inflate(R.layout.calendarcomponent,
				this);

		gridView = (GridView) findViewById(R.id.gridView);
		// Must be set before mostrarCalendario runs, because that method reads it for both labels
		// and the grid.
		calendar = Calendar.getInstance();
		mesActual = (TextView) findViewById(R.id.calendar_mes);
		anoActual = (TextView) findViewById(R.id.calendar_ano);

		siguienteButton = (LinearLayout) findViewById(R.id.calendar_siguiente_button);
		anteriorButton = (LinearLayout) findViewById(R.id.calendar_anterior_button);

		siguienteButton.setOnClickListener(this);
		anteriorButton.setOnClickListener(this);

		mostrarCalendario();
	}

	/**
	 * Builds a new adapter over a fresh gridArray on every call instead of updating the old one,
	 * so onItemClick always reads the list currently on screen.
	 */
	public void mostrarCalendario() {

		mesActual.setText(utilityDate.nombreDeMesActual(calendar));
		anoActual.setText(utilityDate.anoActual(calendar));

		gridArray = utilityDate.dataCalendar(calendar);

		customGridViewAdapter = new CustomGridViewAdapter(getContext(),
				0, gridArray);
		gridView.setAdapter(customGridViewAdapter);
		gridView.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if (v == siguienteButton) {
			// Calendar.add carries into the year, so stepping forward from the twelfth month shows
			// the first month of the next year. A day of month past the end of the target month is
			// clamped to that month's last day.
			calendar.add(Calendar.MONTH, 1);
			mostrarCalendario();
		} else if (v == anteriorButton) {
			calendar.add(Calendar.MONTH, -1);
			mostrarCalendario();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> item, View view, int position,
			long id) {
		HashMap<String, String> map = gridArray.get(position);

		// Cells whose "actual" value is "0" do nothing when tapped. Every other cell must carry
		// numeric dia, mes and ano values, or parseInt throws.
		if (map.get("actual").equalsIgnoreCase("0")) {
		} else {
			int diaItem = Integer.parseInt(map.get("dia"));
			// For example, a stored mes of "0" is passed on as month 1.
			int mesItem = Integer.parseInt(map.get("mes"))+1; // Para sumar 1 porque el mes comienza en 0
			int anoItem = Integer.parseInt(map.get("ano"));

			magicoActivity.fechaSeleccionada(diaItem, mesItem, anoItem);
		}

	}

}
