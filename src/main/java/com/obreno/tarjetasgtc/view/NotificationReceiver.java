/*
 * Handles a broadcast by storing its "alert" string extra under the key "alert" in the "PUSHALERT"
 * preferences, replacing any earlier message.
 */
package com.obreno.tarjetasgtc.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("alert");
		Log.d("DEBUG", "============================> NEW PUSH: "+message);
		//Save message
		SharedPreferences settings = context.getSharedPreferences("PUSHALERT", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("alert", message);
	    // commit writes synchronously; if the extra is absent, putString receives null, which
	    // removes the key.
	    editor.commit();
	}
}
