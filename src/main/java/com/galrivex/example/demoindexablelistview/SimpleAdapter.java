package com.galrivex.example.demoindexablelistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obreno.tarjetasgtc.utility.UtilityCommon;
import com.obreno.tarjetasgtc.view.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SimpleAdapter extends BaseAdapter implements SectionIndexer {

	private ArrayList<HashMap<String, String>> mCurrentList;
	private Context mContext;
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	DisplayImageOptions options;
	ImageLoader imageLoader;
	int contador = 0;
	private UtilityCommon util = new UtilityCommon();
	protected ArrayList<HashMap<String, String>> mapList2, mapCopy;

	// contructor
	public SimpleAdapter(ArrayList<HashMap<String, String>> mLista,
			Context context, DisplayImageOptions options,
			ImageLoader imageLoader) {
		mCurrentList = mLista;
		mContext = context;
		this.imageLoader = imageLoader;
		this.options = options;
		mapCopy = (ArrayList<HashMap<String, String>>) mLista.clone();

	}

	@Override
	public int getCount() {
		return (mCurrentList != null) ? mCurrentList.size() : 0;
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return (mCurrentList != null) ? mCurrentList.get(position) : null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	public void onItemSelected(int position) {
	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		HashMap<String, String> items = mCurrentList.get(pos);
		ImageView imageView = null;
		inView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.img_row_layout, null);
		try {
			TextView textRow = (TextView) inView
					.findViewById(R.id.item_beneficio_textview);// nombre

			textRow.setText(items.get("partners_title"));

			TextView promo = (TextView) inView
					.findViewById(R.id.item_beneficio_promo_textview);// promo

			promo.setText(items.get("title"));

			String type = items.get("type");

			// personalizacion del textview //
			if (type.equalsIgnoreCase("2x1")) {

				promo.setTextColor(Color.parseColor("#e9294c")); // red

			} else if (type.equalsIgnoreCase("gratis")) {

				promo.setTextColor(Color.parseColor("#0367b0")); // azul

			} else if (type.equalsIgnoreCase("porcentaje")) {

				promo.setTextColor(Color.parseColor("#00a1e1")); // celeste

			} else if (type.equalsIgnoreCase("quetzales")) {

				promo.setTextColor(Color.parseColor("#f07b20"));// orange

			} else if (type.equalsIgnoreCase("tarifa")) {

				promo.setTextColor(Color.parseColor("#fcb91a"));// amarillo
				promo.setTextSize(13);

			} else if (type.equalsIgnoreCase("upgrade")) {

				promo.setTextColor(Color.parseColor("#7ab04c"));// verde
				promo.setTextSize(18);
			}
			// end personalizacion //

			TextView description = (TextView) inView
					.findViewById(R.id.item_beneficio_descripcion_textview);// descripcion
																			// promo

			description.setText(items.get("description"));

			imageView = (ImageView) inView
					.findViewById(R.id.item_beneficio_imageview);

			imageLoader.displayImage(
					UtilityCommon.domain
							+

							"tarjetasgtc/"
							+ items.get("partners_image").replace("./", ""),
					imageView, options, animateFirstListener);

		} catch (Exception e) {
		}
		;

		return inView;
	}
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
		.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private Filter filter;

	public Filter getFilter() {

		if (filter == null)
			filter = new myFilter(); // crea el objeto de tipo myfilter

		return filter;
	}

	/**
	 * Funcion que setea la lista
	 * 
	 * @param newlist
	 *            , nueva lista
	 */
	public void updateList(ArrayList<HashMap<String, String>> newlist) {
		mCurrentList = newlist;
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}

	/**
	 * Clase que contiene nuestro filtro personalizado
	 * 
	 */
	private class myFilter extends Filter {
		/**
		 * Realiza el fitrado de lo introducido en el buscador
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			constraint = constraint.toString().toLowerCase();
			String tem = util.specialCharacterDelete(constraint.toString());
			constraint = tem.toLowerCase();

			// crea el objeto results de tipo Filterresults
			FilterResults results = new FilterResults();

			if (constraint != null && constraint.toString().length() > 0) {
				// Arrayist auxiliar para almacenar la busqueda
				ArrayList<HashMap<String, String>> filt = new ArrayList<HashMap<String, String>>();
				// Arrayist auxiliar para almacenar la lista plana
				ArrayList<HashMap<String, String>> lItems = new ArrayList<HashMap<String, String>>();

				synchronized (mCurrentList) {
					lItems = (ArrayList<HashMap<String, String>>) mCurrentList
							.clone();
				}
				// recorre la lista buscando las coincidencias
				int l = lItems.size();
				for (int i = 0; i < l; i++) {
					HashMap<String, String> m = lItems.get(i);

					String nombre = m.get("partners_title");

					tem = util.specialCharacterDelete(nombre.toLowerCase());
					nombre = tem.toLowerCase();

					if (nombre.contains(constraint))
						filt.add(m);
				}
				// vuelve a resultados de la busqueda, result trae los nuevos
				// valores filtrados
				results.count = filt.size();
				results.values = filt;
			} else {
				// si el campo filtro esta vacio, se copian los datos
				synchronized (mCurrentList) {
					results.values = mCurrentList;
					results.count = mCurrentList.size();
				}
			}

			return results;
		}

		/**
		 * Notifica los cambios entonces vuelve a mostrar la lista
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// refresca los datos de la lista
			Log.d("MAS", "tamano Copu = " + mapCopy.size());

			if (constraint.length() > (contador)) {
				contador = constraint.length();
				mapList2 = (ArrayList<HashMap<String, String>>) results.values;
				updateList(mapList2);
			} else {
				contador = constraint.length() - 1;

				mCurrentList = mapCopy;

				myFilter m = new myFilter();
				m.filter(constraint);

				updateList(mCurrentList);
			}

			notifyDataSetChanged();

		}
	}

	/**
	 * Metodo que devuelve las posicion indicando el índice seleccionado
	 */
	@Override
	public int getPositionForSection(int section) {
		// Iterate over the sections of the list
		for (int j = 0; j < getCount(); j++) {
			HashMap<String, String> beneficio = mCurrentList.get(j);

			if (section == 0) {
				// In case of section is ABSOLUTELY EQUAL to '#0' (section zero)
				for (int k = 0; k <= 9; k++) {
					String nombre = null;

					try {
						// get the name of object
						nombre = beneficio.get("partners_title");
					} catch (Exception e) {
					}
					if (nombre == null) {
						// if no name is found, return the int that corresponds to
						// section zero
						return 0;
					}

					if (String.valueOf(nombre.charAt(0)).toLowerCase().equals(
							String.valueOf(k).toLowerCase()))
						// if you have found a match at some point, break the
						// loop (we have the position j
						return j;
				}

			} else {
				// otherwise, search over the object alphabet subset
				String nombre = null;
				try {

					nombre = beneficio.get("partners_title");
				} catch (Exception e) {

				}
				if (nombre == null) {
					// **Again, if no name is found, return the int that
					// corresponds to section zero
					return 0;
				}

				if (String.valueOf(nombre.charAt(0)).toLowerCase().equals(
						String.valueOf(mSections.charAt(section)).toLowerCase()))
					// if you have found a match at some point, break the loop
					// (we have the position j
					return j;
			}
		}
		// If there are no matches, return position zero
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {

		// This will store the SECTIONS (#ABCDEFGHIJKLMNOPQRSTUVWXYZ)
		String[] sections = new String[mSections.length()];

		// Foreach of SECTIONS extract each character and converts to string
		for (int i = 0; i < mSections.length(); i++) {
			sections[i] = String.valueOf(mSections.charAt(i));

		}
		// Return values
		return sections;
	}

}
