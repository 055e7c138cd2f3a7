/*
 * Shows a grid of partner images. onFinishInflate inflates the layout, resets the list of seen
 * partner ids and, when NetworkState reports a connection, runs loadBeneficiosAsync. That task
 * shows a blocking progress dialog, then consultaCuotas posts a request and parses the XML reply
 * into itemCuotas on a background thread. On the UI thread, onPostExecute keeps entries whose id
 * is neither "0" nor empty and whose partners_id has not been seen yet, then binds their image
 * paths to a CustomGridViewAdapter. The ImageLoader comes from the parent and must already be
 * initialized.
 */
package com.obreno.tarjetasgtc.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obreno.tarjetasgtc.entity.Items;
import com.obreno.tarjetasgtc.utility.NetworkState;
import com.obreno.tarjetasgtc.utility.UtilityCommon;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class CuotasComponent extends LinearLayout {
	//Clases
	 ArrayList<HashMap<String, String>> data;
	 
	 
	//Layouts
			GridView gridView;
			
	//componentes
	Items itemCuotas;
	
	//cuotas agregadas
	List<String> cuotasAgregadas;
	
	//imageLoader
	ImageLoader imageLoader;
	
	/**
	 * The loader is used as given, with no configuration here.
	 */
	public CuotasComponent(Context context, ImageLoader imgLoad) {
		super(context);
		this.imageLoader=imgLoad;
	}
	
	public void onFinishInflate(){		
		LayoutInflater.from(getContext()).inflate(R.layout.cuotascomponent, this);
		
		gridView = (GridView)findViewById(R.id.cuotas_gridView);
		// A fresh list before the task starts, so duplicate checks begin empty on each inflation.
		cuotasAgregadas = new ArrayList<String>();

	    // With no connection, no request is made and the grid never gets an adapter.
	    if(NetworkState.isConnectedToInternet(this.getContext())){
	    	new loadBeneficiosAsync().execute("");
			
	    }
	}
	
	/**
	 * Shared by onPreExecute, which shows it, and onPostExecute, which dismisses it.
	 */
	private ProgressDialog pd = null;
	
	public class loadBeneficiosAsync extends AsyncTask<String,Integer, Integer> {

		  @Override
		  protected void onPreExecute() {
			  // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			  pd = ProgressDialog.show(CuotasComponent.this.getContext(), "", "Cargando...");
			  pd.setCancelable(false);
		  }

		@Override
		protected Integer doInBackground(String... params) {
			
			// The result travels through the itemCuotas field, not the return value; if
			// consultaCuotas fails it returns null, and the access in onPostExecute then throws
			// into its catch, leaving the grid without an adapter.
			try {
				  itemCuotas = consultaCuotas();
				  
			}catch(Exception ex){
				ex.printStackTrace();				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer resultado) {
			// Dismissed before any processing, so the dialog closes even when the code below
			// throws.
			pd.dismiss();    		
			try{
			if(itemCuotas.item != null){
				if (itemCuotas.item.size() > 0) {
					data = new ArrayList<HashMap<String, String>>();				
					for(int i = 0; i < itemCuotas.item.size(); i++){
						HashMap<String, String> map = new HashMap<String, String>();					
						String id = itemCuotas.item.get(i).id;
						// Entries with id "0" or an empty id are skipped without touching the seen
						// list.
						if(!id.equalsIgnoreCase("0") && !id.equalsIgnoreCase("")) {
							String partners_id = itemCuotas.item.get(i).partners_id;
							// A duplicate check ignoring case: partners_id values "A", "B", "a"
							// add "A" and "B", then "a" matches "A" and is skipped, so the grid
							// shows 2 images.
							if(!isAgregado(partners_id)){
								map.put("partners_image", itemCuotas.item.get(i).partners_image);
								data.add(map);					
								
							}
						}
					}
					
					// Rows always use row_grid_cuota in getView; the 0 passed here is not stored
					// by the constructor.
					gridView.setAdapter(new CustomGridViewAdapter(CuotasComponent.this.getContext(), 0, data));		
				}
			}
			}catch(Exception ex){
				ex.printStackTrace();
			}		

		}
		/**
		 * Returns true when partners_id is already in cuotasAgregadas, comparing without case;
		 * otherwise it records the id and returns false, so a first call always records.
		 */
		private boolean isAgregado(String partners_id){
			int resultado=0;
			if(cuotasAgregadas.size() >= 1){
				for(int i = 0; i < cuotasAgregadas.size(); i++){
					if(cuotasAgregadas.get(i).equalsIgnoreCase(partners_id)){
						resultado++;
					}
				}
				if(resultado==0){
					cuotasAgregadas.add(partners_id);
					return false;
				}else{
					return true;
				}
			}else{
				cuotasAgregadas.add(partners_id);
				return false;
			}		
		}

	}

	public class CustomGridViewAdapter extends BaseAdapter {
		Context context;
		int layoutResourceId;
		/**
		 * This initial list is replaced by the constructor argument.
		 */
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();		 
	
		public CustomGridViewAdapter(Context context, int layoutResourceId,
				ArrayList<HashMap<String, String>> data) {
			this.data = data;
			this.context = context;
		}
		
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View row = convertView;
			HashMap<String, String> item = data.get(position);

			// Reuses convertView when the grid supplies one and inflates a new row only when it is
			// null.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService
					      (Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.row_grid_cuota, null);
			}
			
			ImageView imageView = (ImageView)row.findViewById(R.id.item_row_imageview);
			// Builds the image URL from domain + "tarjetasgtc2/" + the path with every "./"
			// removed, so "./img/p.png" becomes domain + "tarjetasgtc2/img/p.png".
			imageLoader.displayImage(UtilityCommon.domain+"tarjetasgtc2/"+item.get("partners_image").replace("./", ""), imageView);
			
			row.setClickable(false);
			
			return row;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;

		}
	}

	     	//Internet conection
	public Items consultaCuotas(){
		// Returns null on any failure; it does blocking network I/O, so it is called from
		// doInBackground.
		Items myItems = null;
		
		try {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	     		// Add your data
	     		nameValuePairs.add(new BasicNameValuePair("requestID", "listCuotasPartners"));
	     		//enviamos los datos al service Rest
	     		HttpClient httpclient = new DefaultHttpClient();
	     		HttpPost httppost = new HttpPost(UtilityCommon.urlCuotas);
	     		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	     		HttpResponse response = httpclient.execute(httppost);
	     		HttpEntity entity = response.getEntity();
	     		InputStream is = entity.getContent();

			        String json="";
			        try {
						
			           BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			            StringBuilder sb = new StringBuilder();
			            String line = null;
			                   
			            while ((line = reader.readLine()) != null) {
			                 // Adds back the newline that readLine strips, so the XML keeps its
			                 // line breaks.
			                 sb.append(line + "\n");
							 Log.d("MAS", "line = "+line);
			                 }   
			            is.close();
			            json=sb.toString(); 
			            Log.e("MAS", json);
			    
			           Serializer serializer = new Persister(); 
					   // Simple XML's Persister parses the text into an Items instance; a parse
					   // error goes to the inner catch and leaves myItems null.
					   myItems = serializer.read(Items.class, json);
					 
					}catch(Exception e){
						e.printStackTrace();
					} 
		}catch (Exception e){
			e.printStackTrace();
		}		
		return myItems;
	}

}
