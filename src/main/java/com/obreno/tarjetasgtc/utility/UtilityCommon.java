/*
 * Holds app-wide static settings and small helpers. The settings are server endpoint URLs, image
 * and contact links, and shared view state such as screen size. The helpers are a one-button
 * dialog, accent stripping for search, and two ways to judge whether the device is a tablet. The
 * fields are public and not final, so any class can read or reassign them.
 */
package com.obreno.tarjetasgtc.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.ArrayList;

public class UtilityCommon {

	public static boolean exit = false;

	/**
	 * The URLs below are built from domain once, when the class loads. Assigning domain later
	 * changes only code that reads it at use time, such as the partner image URLs.
	 */
	public static String domain = "http://www.apps-host.example/";

	public static String urlResource = domain+"tarjetasgtc2/resourcePHP/resourcesCRUD.php";
	public static String urlCategoriaBeneficios = domain+"tarjetasgtc2/resourcePHP/categoriesCRUD.php";
	public static String urlBeneficios = domain+"tarjetasgtc2/resourcePHP/beneficiosCRUD.php";	
	public static String urlCuotas = domain+"tarjetasgtc2/resourcePHP/partners_cuotasCRUD.php";
	/**
	 * Endpoints ending in "?" expect the caller to append query parameters.
	 */
	public static String urlDiaSeleccionado = domain+"tarjetasgtc2/resourcePHP/magicdaysCRUD.php?";
	public static String urlPartnerShops = domain+"tarjetasgtc2/resourcePHP/partners_shopsCRUD.php?";
	/**
	 * This and the next three name the host directly instead of going through domain.
	 */
	public static String urlOffers = "http://apps-host.example/tarjetasgtc2/resourcePHP/magicdays_offersCRUD.php?";
	public static String urlProgramarMagico = "http://apps-host.example/tarjetasgtc2/resourcePHP/remember_magic_queueCRUD.php?";
	public static String urlProgramarBeneficio = "http://apps-host.example/tarjetasgtc2/resourcePHP/remember_queueCRUD.php?";
	public static String urlFechas = "http://apps-host.example/tarjetasgtc2/resourcePHP/magicdaysCRUD.php?requestID=listDays";

	/**
	 * Shared list that nothing here fills or clears.
	 */
	public static ArrayList<String> fechasParaPintar =  new ArrayList<String>();
	
	//************************************************IMAGENES RESOUCES*************************************************************
	public static  String urlImageBackground = "";
	public static String urlImagePortada = "";
	public static String urlImageDiasMagicos = "";
	public static String urlImageCuotas = "";
	public static String urlImageAdelantos = "";
	public static String urlImageMuchoMas = "";
	public static String urlImageExtra = "";
	public static String urlImageCanje = "";
	public static String urlImageTerceros = "";
	public static String phoneContact = "5550";
	public static String urlFacebook = "http://www.facebook.com/ExampleCards";
	public static String urlTerminos = "http://www.bank.example/portal/portal/index.asp";
	public static int actionView = 0;
	public static int height =0;
	public static int width =0;
	
	/**
	 * Shows a message with one OK button. Pressing it closes the dialog and, when isFinish is
	 * true, also finishes the given activity.
	 */
	public static void dialogSimpleOK(final Activity activity, String mensaje, final boolean isFinish) {

		AlertDialog.Builder dlg = new AlertDialog.Builder(activity);

		dlg.setMessage(mensaje).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (isFinish) {
					activity.finish();
				}
			}
		}).show();

	}
	/**
	 * Replaces lowercase á, é, í, ó, ú and ñ with plain letters, so "niño" becomes "nino".
	 * Uppercase accented letters are left as they are, so callers lowercase first.
	 */
	public String specialCharacterDelete(String cadena) {
		String res;
		res = cadena.replace("á", "a");
		res = res.replace("é", "e");
		res = res.replace("í", "i");
		res = res.replace("ó", "o");
		res = res.replace("ú", "u");
		res = res.replace("ñ", "n");		

		return res;
	}
	
	/**
	 * Counts a device as a tablet exactly when it reports no phone type, so a tablet with a
	 * cellular radio gives false.
	 */
	public static boolean isTablet(Context context){
		TelephonyManager m=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return (m.getPhoneType()==TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Gives true only for an xlarge screen whose density is 160, 240 or 320 dpi; any other size or
	 * density gives false. On an xlarge screen the context must be an Activity, since it is cast
	 * to read the display metrics.
	 */
	public static boolean isTabletDevice(Context activityContext) {
		    // Verifies if the Generalized Size of the device is XLARGE to be
		    // considered a Tablet
		    boolean xlarge = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		 
		    // If XLarge, checks if the Generalized Density is one of the
		    // accepted values
		    if (xlarge) {
		    	DisplayMetrics metrics = new DisplayMetrics();
		        Activity activity = (Activity) activityContext;
		        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		         
		        // MDPI=160, DEFAULT=160, DENSITY_HIGH=240, DENSITY_MEDIUM=160,
		        // DENSITY_TV=213, DENSITY_XHIGH=320
		        if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
		                || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
		                || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
		                || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
		            return true;
		        }
		    }		 
		    // Otherwise it is considered a Phone
		    else {
		        return false;
		    }
		     
		    return false;
		}	
	
}
