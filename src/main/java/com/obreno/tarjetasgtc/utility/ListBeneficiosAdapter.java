/*
 * Shows a list of string maps, each row with a title, a description and a partner image. Universal
 * Image Loader fetches that image from UtilityCommon.domain plus "tarjetasgtc2/" plus the
 * partners_image path. lista is what the list shows, while mapCopy keeps the full list captured at
 * construction. The text filter narrows lista, and when the query shrinks it restores mapCopy and
 * filters again, using contador to remember the last query length. Each image URI fades in only
 * the first time it loads, tracked in one static list shared by all instances.
 */
package com.obreno.tarjetasgtc.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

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

public class ListBeneficiosAdapter extends BaseAdapter implements
		SectionIndexer {

	ArrayList<HashMap<String, String>> lista;
	Context activity;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	private Filter filter;
	/**
	 * This is the constructor snapshot, and publishResults falls back to it whenever the query
	 * gets shorter.
	 */
	protected ArrayList<HashMap<String, String>> mapCopy;
	protected ArrayList<HashMap<String, String>> mapList2;
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Holds the length of the last query that narrowed the list; publishResults compares each new
	 * query against it.
	 */
	int contador = 0;
	private UtilityCommon util = new UtilityCommon();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public ListBeneficiosAdapter(ArrayList<HashMap<String, String>> lista,
			Context activity, DisplayImageOptions options,
			ImageLoader imageLoader) {

		this.lista = lista;
		this.activity = activity;
		this.imageLoader = imageLoader;
		this.options = options;

		// ArrayList.clone is shallow, so the copy holds the same map objects, but later
		// reassignments of lista leave mapCopy untouched.
		mapCopy = (ArrayList<HashMap<String, String>>) lista.clone();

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
		return id;
	}

	@Override
	public View getView(int position, View vista, ViewGroup parent) {
		View view = vista;

		HashMap<String, String> itemLista = lista.get(position);

		if (vista == null) {
			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.item_lista_beneficios, null);
		}

		TextView title = (TextView) view
				.findViewById(R.id.item_partner_titulo_textview);
		title.setText(itemLista.get("title"));

		TextView description = (TextView) view
				.findViewById(R.id.item_partner_descripcion_textview);
		description.setText(itemLista.get("description"));

		ImageView imagen = (ImageView) view.findViewById(R.id.item_partner_imageview);
		
		 Log.d("MAS", "IMAGE = " +UtilityCommon.domain + "tarjetasgtc2/"
		 + itemLista.get("partners_image").replace("./", ""));

		// partners_image must be non-null. replace strips every "./", so "./img/a.png" becomes
		// domain + "tarjetasgtc2/img/a.png".
		imageLoader.displayImage(UtilityCommon.domain + "tarjetasgtc2/"
				+ itemLista.get("partners_image").replace("./", ""), imagen, options,
				animateFirstListener);

		return view;
	}

	public Filter getFilter() {

		if (filter == null) {
			filter = new myFilter();
		}

		return filter;

	}

	public void updateList(ArrayList<HashMap<String, String>> newlist) {

		// Swaps the reference rather than copying, so the adapter then shows exactly the list the
		// caller passed in.
		lista = newlist;
		notifyDataSetChanged();
		this.notifyDataSetInvalidated();

	}

	@Override
	public int getPositionForSection(int section) {

		// item is fixed to "a", so every section resolves to position 0. Section 1 ("A") matches
		// at i = 0 on a non-empty list, section 0 compares "a" against digits and never matches,
		// and all other sections fall through to the final return.
		for (int i = 0; i < this.getCount(); i++) {
			String item;

			if (section == 0) {
				for (int j = 0; j <= 9; j++) {

					item = null;
					try {
						item = "a";
					} catch (Exception e) {
					}

					if (item == null) {
						return 0;
					}

					if (String.valueOf(item.charAt(0)).toLowerCase().equals(
							String.valueOf(j).toLowerCase())) {
						return i;
					}

				}

			} else {

				item = null;
				try {
					item = "a";
				} catch (Exception e) {
				}

				if (item == null) {
					return 0;
				}

				if (String.valueOf(item.charAt(0)).toLowerCase().equals(
						String.valueOf(mSections.charAt(section)).toLowerCase())) {
					return i;
				}
			}

		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {

		// Builds one single-character string per character of mSections, giving 27 sections: "#"
		// then A to Z.
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;

	}

	private class myFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Filters whatever lista holds when this runs, so after a narrowing step it searches
			// the already reduced rows.
			constraint = constraint.toString().toLowerCase();
			// Query and titles both go through lowercasing and specialCharacterDelete, so a match
			// is a case-insensitive substring test on the cleaned strings. Every entry needs a
			// title.
			String tem = util.specialCharacterDelete(constraint.toString());
			constraint = tem.toLowerCase();

			FilterResults result = new FilterResults();
			if (constraint != null && constraint.toString().length() > 0) {

				ArrayList<HashMap<String, String>> filt = new ArrayList<HashMap<String, String>>();
				ArrayList<HashMap<String, String>> lItems = new ArrayList<HashMap<String, String>>();

				synchronized (lista) {
					// The loop works on a snapshot of the current rows rather than on lista
					// itself.
					lItems = (ArrayList<HashMap<String, String>>) lista.clone();
				}

				int l = lItems.size();
				HashMap<String, String> m;

				for (int i = 0; i < l; i++) {

					m = lItems.get(i);
					String nombre = m.get("title");
					nombre = util.specialCharacterDelete(nombre.toLowerCase());

					if (nombre.toLowerCase().contains(constraint))
						filt.add(m);

				}
				result.count = filt.size();
				result.values = filt;

			} else {
				// An empty query hands back lista itself, not a copy, so publishing it shows the
				// current rows unchanged.
				synchronized (lista) {
					result.values = lista;
					result.count = lista.size();
				}
			}
			return result;
		}

		// A longer query narrows the current list; a shorter one restores the full copy and filters again
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			Log.d("MAS", "tamano Copu = " + mapCopy.size());

			// Typing "a" then "ab" raises contador to 1, then 2. Deleting back to "a" takes the
			// else branch: contador becomes 0 and mapCopy is shown at once. The new filter run on
			// "a" then publishes with 1 > 0 and shows the narrowed list with contador back at 1.
			if (constraint.length() > contador) {

				contador = constraint.length();
				mapList2 = (ArrayList<HashMap<String, String>>) results.values;
				updateList(mapList2);
			} else {
				// Clearing to an empty query sets contador to -1, so the follow-up run, which
				// returns mapCopy itself, passes the 0 > -1 test.
				contador = constraint.length() - 1;
				lista = mapCopy;
				myFilter filter = new myFilter();
				filter.filter(constraint);
				updateList(lista);
			}

			notifyDataSetChanged();
		}

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Being static, this one list of already faded URIs is shared across all instances of this
		 * adapter.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The 500 ms fade runs only for a URI not yet in the list. A null bitmap is
				// neither animated nor recorded, so a URI whose load failed can still fade in
				// later.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
