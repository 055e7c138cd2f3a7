/*
 * Adapts a list of string maps to a ListView, one row per map, on the platform's two-line item
 * layout: the upper text takes the map's "title" value and the lower text takes its "description"
 * value. The constructor stores the list itself without copying it, so later changes to it reach
 * the rows.
 */
package com.obreno.tarjetasgtc.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Branch rows of the map screens: the branch's title over its description.
 */
public class ListMapAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> lista;
	Context activity;

	public ListMapAdapter(ArrayList<HashMap<String, String>> lista, Context activity) {
		this.lista = lista;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public Object getItem(int position) {
		return lista.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position doubles as the row id, so ids follow positions and do not stay with a map
		// if the list changes.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row already has the two-line layout, so only its two texts are set again; a
		// key missing from the map passes null to setText.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		HashMap<String, String> sucursal = lista.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(sucursal.get("title"));
		((TextView) view.findViewById(android.R.id.text2)).setText(sucursal.get("description"));
		return view;
	}
}
