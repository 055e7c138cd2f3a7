/*
 * Feeds a list view with partner rows, each a map of string fields, and lets a text query on the
 * partner title narrow the rows. getView fills a reused or freshly inflated row from the map at a
 * position, then asks the shared ImageLoader to fetch the partner image from the server. The shown
 * rows live in lista, and mapCopy keeps the full list taken at construction so a shorter query can
 * start again from it. The filter passes its results back through updateList, and contador carries
 * the query length from one publish to the next.
 */
package com.obreno.tarjetasgtc.utility;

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

public class ListaPartnersAdapter extends BaseAdapter{

	/**
	 * These are the rows currently shown, and updateList swaps the reference rather than copying
	 * it. getView calls methods on partners_shops_id, type_promo and partners_image, and the
	 * filter calls them on partners_title, so each map must hold those keys.
	 */
	ArrayList<HashMap<String, String>> lista;
	Context activity;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ArrayList<HashMap<String, String>> mapList2;
	/**
	 * Shallow copy of the list given at construction. Later adds or removes on that list do not
	 * reach it, but the maps themselves are shared.
	 */
	protected ArrayList<HashMap<String, String>> mapCopy;
	private Filter filter;
	// Contador para manejar el filtro de los partners
	int contador = 0;
	private UtilityCommon util = new UtilityCommon();
	
	
	public ListaPartnersAdapter(ArrayList<HashMap<String, String>> lista,
			Context activity,DisplayImageOptions options, ImageLoader  imageLoader) {
		this.lista = lista;
		this.activity = activity;
		this.imageLoader= imageLoader;
		this.options= options;
		this.mapCopy = (ArrayList<HashMap<String, String>>) lista.clone();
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
		// The position doubles as the id, so an id follows the row's place in the current list,
		// not the partner.
		return id;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		HashMap<String, String> mp= lista.get(position);
		
		// Inflates only when no row is handed back for reuse; a reused row is refilled below field
		// by field.
		if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.item_partners_magico, null);
        }
		// A partners_shops_id of "-1" shows the partner title; any other id shows the shop title.
		if (!mp.get("partners_shops_id").equalsIgnoreCase("-1")) {
			TextView tvNombreEstablecimiento = (TextView) view.findViewById(R.id.item_partner_titulo_textview);
			tvNombreEstablecimiento.setText(mp.get("partners_shops_title"));
		} else {
			TextView tvNombreEstablecimiento = (TextView) view.findViewById(R.id.item_partner_titulo_textview);
			tvNombreEstablecimiento.setText(mp.get("partners_title"));
		}
		final TextView tvDescripcionEstablecimiento = (TextView) view.findViewById(R.id.item_partner_descripcion_textview);
		tvDescripcionEstablecimiento.setText(mp.get("description"));
		final TextView tvPromoMagico = (TextView) view.findViewById(R.id.item_partner_promo_textview);
		tvPromoMagico.setText(mp.get("promo"));
		String typePromo = mp.get("type_promo");
		// Colors the promo text by type_promo, ignoring case, and only tarifa and upgrade also
		// change the size. A type matching none of the six sets neither color nor size here.
		if (typePromo.equalsIgnoreCase("2x1")) {
			tvPromoMagico.setTextColor(Color.parseColor("#e9294c"));
		} else if (typePromo.equalsIgnoreCase("gratis")) {
			tvPromoMagico.setTextColor(Color.parseColor("#0367b0"));
		} else if (typePromo.equalsIgnoreCase("porcentaje")) {
			tvPromoMagico.setTextColor(Color.parseColor("#00a1e1"));
		} else if (typePromo.equalsIgnoreCase("quetzales")) {
			tvPromoMagico.setTextColor(Color.parseColor("#f07b20"));
		} else if (typePromo.equalsIgnoreCase("tarifa")) {
			tvPromoMagico.setTextColor(Color.parseColor("#fcb91a"));
			tvPromoMagico.setTextSize(13);
		} else if (typePromo.equalsIgnoreCase("upgrade")) {
			tvPromoMagico.setTextColor(Color.parseColor("#7ab04c"));
			tvPromoMagico.setTextSize(18);
		}
		
		ImageView partnerImage = (ImageView) view.findViewById(R.id.item_partner_imageview);
		
		Log.d("MAS", "IMAGE = "+UtilityCommon.domain+"tarjetasgtc2/"+mp.get("partners_image").replace("./",""));
		// The URL is domain, then "tarjetasgtc2/", then partners_image with every "./" removed, so
		// "./img/a.png" ends as domain plus "tarjetasgtc2/img/a.png". domain is read again on
		// every call.
		imageLoader.displayImage(UtilityCommon.domain+"tarjetasgtc2/"+mp.get("partners_image").replace("./",""),partnerImage,options, animateFirstListener);

		return view;
	}
	
	/**
	 * Creates the filter on the first call and returns that same instance afterwards.
	 */
	public Filter getFilter(){
		if(this.filter == null){
			this.filter = new myFilter();
		}
		return this.filter;
	}
	/**
     * Allows to update the adapter with a new list
     * 
     * @param newlist
     */
    public void updateList(ArrayList<HashMap<String, String>> newlist) {
    	this.lista = newlist;
        notifyDataSetChanged();
        notifyDataSetInvalidated();
	}
	
	
	/**
	 * Matches the query as a substring of partners_title. Both are lowercased and stripped of
	 * accents. For example, "cafe" matches "Café Central".
	 */
	private class myFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Lowercasing comes before specialCharacterDelete because that method only replaces
            // lowercase accented letters.
            constraint = constraint.toString().toLowerCase();
            String tem = util.specialCharacterDelete(constraint.toString());
            constraint = tem.toLowerCase();
            
            FilterResults result = new FilterResults();
           
            
            // A query that is empty after normalization returns the current list itself, not a
            // copy.
            if (constraint != null && constraint.toString().length() > 0) {

                ArrayList<HashMap<String, String>> filt = new ArrayList<HashMap<String, String>>();
                
                       
                ArrayList<HashMap<String, String>> lItems = new ArrayList<HashMap<String, String>>();
                synchronized (lista) {
                    // Filters a shallow snapshot of the rows shown now, not mapCopy, so each
                    // longer query narrows the previous result.
                    lItems = (ArrayList<HashMap<String, String>>) lista.clone();
                }
                
                // Recorrer todos los partners
                for (int i = 0, l = lItems.size(); i < l; i++) {
                    
                	HashMap<String, String> m = lItems.get(i);
                	String nombre = m.get("partners_title");
                	tem = util.specialCharacterDelete(nombre.toLowerCase());
                	nombre = tem.toLowerCase();
                	if (nombre.contains(constraint))
                		filt.add(m);
                  
                }
                result.count = filt.size();
                result.values = filt;
               
                
            } else {
                synchronized (lista) {
                    result.values = lista;
                    result.count = lista.size();
                }
            }
           
           
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            
        	Log.d("MAS", "tamano Copu = "+mapCopy.size());
                // contador keeps the length of the query shown. When the query grew, the narrowed
                // results replace the list. Otherwise the full copy is shown at once, contador is
                // set one short of the query, and a new filter re-runs the query over it. Its
                // results come back through a later publishResults call.
                if(constraint.length()>contador){
                	contador = constraint.length();
                	mapList2 = (ArrayList<HashMap<String, String>>) results.values;
                
                	updateList(mapList2);
                }else{
                	// Typing "c", "ca", "caf" moves contador to 1, 2, 3, each step narrowing the
                	// last result. Deleting back to "ca" sets contador to 1, shows mapCopy and
                	// filters it again for "ca". That later publish has 2 > 1, so its rows replace
                	// the list and contador returns to 2.
                	contador = constraint.length() - 1;
                	lista = mapCopy;
                	new myFilter().filter(constraint);                	
                	updateList(lista);
                	
                } 
                // Let the adapter know about the updated list
                
            
            notifyDataSetChanged();
           
        }
    }
	
	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; later loads of the
	 * same URI appear without the animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URIs is shared by every adapter instance and kept for the
		 * life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A load without a bitmap is neither animated nor recorded, so the next successful
			// load of that URI still fades in.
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

}
