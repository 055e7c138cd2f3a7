/*
 * Feeds a grid of day cells, each described by a string map with the keys dia, mes, ano, actual
 * and controlMes. getView inflates or reuses a row_grid cell, writes the day text and clears any
 * earlier styling. It then circles the cell when controlMes is "1" and the date is either today or
 * one of the dates in the shared static list UtilityCommon.fechasParaPintar, which pintarDia
 * checks. Months in the maps are zero-based, as Calendar.MONTH is.
 */
package com.obreno.tarjetasgtc.utility;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreno.tarjetasgtc.view.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CustomGridViewAdapter extends BaseAdapter{
	Context context;
	int layoutResourceId;
	ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String,String>>();
	
	public CustomGridViewAdapter(Context context,
			int calendarItem, ArrayList<HashMap<String, String>> listaDias) {
		data =  listaDias;
		this.context = context;
	}
		
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Every entry needs non-null actual and controlMes values, because both are later compared
		// with equalsIgnoreCase.
		HashMap<String, String> item = data.get(position);
		String actual = item.get("actual");
		String hoy = item.get("hoy");
		String controlMes = item.get("controlMes");
		
		if (convertView == null) {
		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    row = inflater.inflate(R.layout.row_grid, null);
		}
		// Today is read on each call. The month is zero-based, so the third month of the year
		// yields 2, and that must equal the entry's mes string.
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);
		        
		String diaString = item.get("dia");
		String mesString = item.get("mes");
		String anoString = item.get("ano");
		TextView dia = (TextView) row.findViewById(R.id.item_text);
		dia.setText(diaString);
		// A recycled cell may still carry another day's circle and colour.
		row.setBackgroundDrawable(null);
		dia.setTextColor(Color.parseColor("#1b3a57"));
		
		
		if (controlMes.equalsIgnoreCase("1")) {
            // && binds tighter than ||, so the circle appears when all three parts equal today, or
            // when pintarDia finds the date. The today test compares strings, so a day stored as
            // "05" never equals "5".
            if (diaString.equalsIgnoreCase(String.valueOf(day)) && mesString.equalsIgnoreCase(String.valueOf(month)) && anoString.equalsIgnoreCase(String.valueOf(year)) ||
            		pintarDia(diaString, mesString, anoString)) {
            	row.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle));
				dia.setTextColor(Color.parseColor("#0067b1"));
            } 
		}
		// This runs after the highlight, so an actual of "0" overrides the text colour even on a
		// circled cell, while the circle background stays.
		if (actual.equalsIgnoreCase("0")) {
			dia.setTextColor(Color.parseColor("#34658c"));	
		}
		
		
		return row;
	}
	
	
	// Dates are "yyyy-MM-dd"; mesString is zero-based like Calendar.MONTH
	private boolean pintarDia(String diaString, String mesString, String anoString) {
		boolean valor = false;
		
		// The scan stops at the first match. Each stored date needs digits at the year, month and
		// day positions within its first ten characters, or substring or parseInt throws.
		for (int i = 0; i < UtilityCommon.fechasParaPintar.size(); i++) {
			
			int tAno = Integer.parseInt(UtilityCommon.fechasParaPintar.get(i).substring(0, 4));
			int tMes =  Integer.parseInt(UtilityCommon.fechasParaPintar.get(i).substring(5, 7));
			int tDia =  Integer.parseInt(UtilityCommon.fechasParaPintar.get(i).substring(8, 10));
			
			Log.d("MAS", "tMes = "+tMes+" --- mesString = "+mesString);
			
			// Values are compared as integers, so "05" and "5" match. The +1 turns the zero-based
			// mes into the stored month, so a stored month of 03 matches mesString "2".
			if (tAno == Integer.parseInt(anoString) && tMes == (Integer.parseInt(mesString)+1) && tDia == Integer.parseInt(diaString)) {
				valor = true;
				break;
			}
			
		}
		
		return valor;
	}
	
	static class RecordHolder
	{
		TextView txtTitle;
		ImageView imageItem;
	}


	@Override
	public int getCount() {
		return data.size();
	}


	@Override
	public Object getItem(int position) {
		return position;
	}


	@Override
	public long getItemId(int id) {
		return id;
	}
}
