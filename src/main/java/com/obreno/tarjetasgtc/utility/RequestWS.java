package com.obreno.tarjetasgtc.utility;

import com.obreno.tarjetasgtc.entity.Items;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.simpleframework.xml.core.Persister;

/**
 * Client for the server's PHP services. A URL that ends in '?' gets its parameters in the query
 * string (GET); any other gets them as a form POST. Every call gives null when it fails.
 */
public class RequestWS {

	public Items consultaCategoriaBeneficios() {
		return consultar(UtilityCommon.urlCategoriaBeneficios, "requestID", "list");
	}

	public Items consultaBeneficios(String catId) {
		return consultar(UtilityCommon.urlBeneficios, "requestID", "list",
				"searchfield", "beneficios.categories_id", "searchdetail", catId);
	}

	public Items consultarFecha(String fecha) {
		return consultar(UtilityCommon.urlDiaSeleccionado, "requestID", "list", "fecha", fecha);
	}

	public Items consultaDescripcionOferta(String id) {
		return consultar(UtilityCommon.urlOffers, "requestID", "list", "id", id);
	}

	/**
	 * A null shop id is left out, and the server then lists every branch of the partner.
	 */
	public Items consultaSucursalDiaMagico(String partnersId, String shopId) {
		return consultar(UtilityCommon.urlPartnerShops, "requestID", "list",
				"partners_id", partnersId, "partners_shops_id", shopId);
	}

	public String programarDiaMagico(String email, String partnerTitle, String partnerDescription,
			String title, String description, String fecha) {
		return enviar(UtilityCommon.urlProgramarMagico, "requestID", "save", "email", email,
				"partners_title", partnerTitle, "partners_description", partnerDescription,
				"title", title, "description", description, "fecha", fecha);
	}

	public String programarBeneficio(String email, String beneficiosId, String fecha) {
		return enviar(UtilityCommon.urlProgramarBeneficio, "requestID", "save", "email", email,
				"beneficios_id", beneficiosId, "fecha", fecha);
	}

	/**
	 * Image paths by string_id, read at the start.
	 */
	public Items consultaRecursos() {
		return consultar(UtilityCommon.urlResource, "requestID", "list");
	}

	/**
	 * The magic days as "yyyy-MM-dd" joined by commas.
	 */
	public String consultaFechas() {
		return enviar(UtilityCommon.urlFechas);
	}

	private Items consultar(String url, String... parametros) {
		String xml = enviar(url, parametros);
		if (xml == null) {
			return null;
		}
		try {
			return new Persister().read(Items.class, xml);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends names and values given in pairs, leaving out null values, and gives the reply's text.
	 */
	public String enviar(String url, String... parametros) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (int i = 0; i + 1 < parametros.length; i += 2) {
			if (parametros[i + 1] != null) {
				nameValuePairs.add(new BasicNameValuePair(parametros[i], parametros[i + 1]));
			}
		}
		try {
			HttpUriRequest request;
			if (url.endsWith("?")) {
				request = new HttpGet(url + URLEncodedUtils.format(nameValuePairs, "UTF-8"));
			} else {
				HttpPost httppost = new HttpPost(url);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				request = httppost;
			}
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(request);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
