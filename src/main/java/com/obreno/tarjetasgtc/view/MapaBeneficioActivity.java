package com.obreno.tarjetasgtc.view;

import java.util.HashMap;

/**
 * A benefit picked from a list, opened with it as "item": shown as MapaBeneficioFromPushActivity
 * shows a fetched one.
 */
public class MapaBeneficioActivity extends MapaBeneficioFromPushActivity {

	@SuppressWarnings("unchecked")
	@Override
	public void getInfoFromWS() {
		setData((HashMap<String, String>) getIntent().getExtras().get("item"));
	}
}
