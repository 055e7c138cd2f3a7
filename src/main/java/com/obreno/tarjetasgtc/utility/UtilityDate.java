/*
 * Builds the cells of a month grid whose weeks start on Sunday, and turns dates into Spanish day
 * and month names. dataCalendar fills the shared data list through three methods that must run in
 * order on one Calendar, since each leaves the calendar where the next one reads it. Date strings
 * arrive as year-month-day text and are split with StringTokenizer.
 */
package com.obreno.tarjetasgtc.utility;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

public class UtilityDate {

	/**
	 * Rebuilt by each dataCalendar call and appended to by the three fill methods. Calling a fill
	 * method before any dataCalendar call therefore meets a null list.
	 */
	ArrayList<HashMap<String, String>> data;
	
	public int primerDiaDelMes(){
		
		Calendar now = Calendar.getInstance();
		int dias = 0;
		
		now.set(Calendar.DAY_OF_MONTH, 1);
		int primerDiaDeLaSemana = now.get(Calendar.DAY_OF_WEEK);
		now.set(Calendar.DAY_OF_MONTH, now.getActualMaximum(Calendar.DAY_OF_MONTH));
		int ultimoDiaDeLaSemana = now.get(Calendar.DAY_OF_WEEK);
		
		Log.d("MAS", "primer dia = "+primerDiaDeLaSemana);
		Log.d("MAS", "ultimo dia = "+ultimoDiaDeLaSemana);
		
		return dias;
	}
	
	/**
	 * The given calendar is moved by the fill methods and ends on the last day of its month. Each
	 * cell stores "mes" as the zero-based Calendar month. A 31-day month starting on Wednesday and
	 * ending on Friday gives 3 leading, 31 own and 1 trailing cell, 35 in all.
	 */
	public ArrayList<HashMap<String, String>> dataCalendar(Calendar calendar){
		
		data = new ArrayList<HashMap<String,String>>();
		
		diasDeMesAnterior(calendar);
		diasDeMesActual(calendar);
		diasDeSiguienteMes(calendar);
		
		return data;
	}
	
	public void diasDeMesAnterior(Calendar calendar){
		
		// Dias que debo pintar antes del primer dia del mes
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int primerDiaDeLaSemana = calendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so a month starting on Wednesday (4)
		// steps back 3 days. The loop then walks forward and leaves the calendar on day 1 again,
		// which diasDeMesActual relies on.
		calendar.add(Calendar.DAY_OF_MONTH, -(primerDiaDeLaSemana-1));
		
		for(int i=1;i<primerDiaDeLaSemana; i++){
			
			HashMap<String, String> mp= new HashMap<String,String>();
			mp.put("dia", ""+calendar.get(Calendar.DAY_OF_MONTH));
			mp.put("mes", ""+calendar.get(Calendar.MONTH));
			mp.put("ano", ""+calendar.get(Calendar.YEAR));
			mp.put("actual", "0");
			mp.put("controlMes", "0");
			data.add(mp);
			
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
									
	}
	
	public void diasDeMesActual(Calendar calendar){

		// Dias que debo pintar correspondientes al mes actual
		int diasDelMesActual = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.get(Calendar.DAY_OF_MONTH);
		
		// Numbers the cells 1 to the month's length directly, taking month and year from the
		// calendar, which still sits in this month.
		for(int i=1;i<=diasDelMesActual; i++){
			
			HashMap<String, String> mp= new HashMap<String,String>();
			mp.put("dia", ""+i);
			mp.put("mes", ""+calendar.get(Calendar.MONTH));
			mp.put("ano", ""+calendar.get(Calendar.YEAR));
			mp.put("actual", "1");
			mp.put("controlMes", "1");
			data.add(mp);
			
		}
									
	}
	
	public void diasDeSiguienteMes(Calendar calendar){
		
		int diasDelMesActual = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, diasDelMesActual);
		int ultimoDiaDeLaSemana = calendar.get(Calendar.DAY_OF_WEEK);
		
		int cont = 1;
		Calendar siguiente = (Calendar) calendar.clone();
		siguiente.add(Calendar.MONTH, 1);
		
		// Adds 7 minus the last day's weekday in cells, so a month ending on Saturday gets none
		// and one ending on Sunday gets six.
		for(int i=ultimoDiaDeLaSemana;i<7; i++){
			
			HashMap<String, String> mp= new HashMap<String,String>();
			// Trailing cells count 1, 2, ... after the month's end, and carry the next month, and
			// the next year in December.
			mp.put("dia", ""+cont);
			mp.put("mes", ""+siguiente.get(Calendar.MONTH));
			mp.put("ano", ""+siguiente.get(Calendar.YEAR));
			mp.put("actual", "0");
			mp.put("controlMes", "0");
			data.add(mp);
			cont++;
			
		}
									
	}
	
	public String nombreDeMesActual(Calendar calendar) {
		
		String mes = "";
		int numero_mes = calendar.get(Calendar.MONTH);
		switch (numero_mes) {

		case Calendar.JANUARY:
			mes = "ENERO";
			break;

		case Calendar.FEBRUARY:
			mes = "FEBRERO";
			break;

		case Calendar.MARCH:
			mes = "MARZO";
			break;

		case Calendar.APRIL:
			mes = "ABRIL";
			break;

		case Calendar.MAY:
			mes = "MAYO";
			break;

		case Calendar.JUNE:
			mes = "JUNIO";
			break;

		case Calendar.JULY:
			mes = "JULIO";
			break;

		case Calendar.AUGUST:
			mes = "AGOSTO";
			break;

		case Calendar.SEPTEMBER:
			mes = "SEPTIEMBRE";
			break;

		case Calendar.OCTOBER:
			mes = "OCTUBRE";
			break;

		case Calendar.NOVEMBER:
			mes = "NOVIEMBRE";
			break;

		case Calendar.DECEMBER:
			mes = "DICIEMBRE";
			break;
		}

		return mes;
	}
	
	public String nombreDeDiaActual(Calendar calendar) {
		
		String dia = "";
		int numero_dia = calendar.get(Calendar.DAY_OF_WEEK);
		switch (numero_dia) {

		case Calendar.SUNDAY:
			dia = "DOMINGO";
			break;

		case Calendar.MONDAY:
			dia = "LUNES";
			break;

		case Calendar.TUESDAY:
			dia = "MARTES";
			break;

		case Calendar.WEDNESDAY:
			dia = "MIERCOLES";
			break;

		case Calendar.THURSDAY:
			dia = "JUEVES";
			break;

		case Calendar.FRIDAY:
			dia = "VIERNES";
			break;

		case Calendar.SATURDAY:
			dia = "SABADO";
			break;
		
		}

		return dia;
	}
	
	public String anoActual(Calendar calendar) {
		
		int anoActualInt = calendar.get(Calendar.YEAR);
		String anoActual = anoActualInt+"";

		return anoActual;
	}
	
	public String fechaEnLetras(String fecha) {
		Log.d("MAS","fecha = "+fecha);
		Log.d("MAS","tamano fecha = "+fecha.length());
		
		// Tokens are taken in year, month, day order, and the string is split once per call.
		// parseInt drops leading zeros, so "05" prints as 5.
		int anio = Integer.parseInt(UtilityDate.fechaDMA(fecha)[0]);
		int mes = Integer.parseInt(UtilityDate.fechaDMA(fecha)[1]);
		int dia = Integer.parseInt(UtilityDate.fechaDMA(fecha)[2]);
		
		Log.d("DEBUG", "Dia: " + dia + " Mes: " + mes + " Anio: " + anio);
		
		Calendar calendarTemp = Calendar.getInstance();
		// Calendar months are zero-based, hence mes-1. The result leaves out the year: weekday,
		// day number, "DE", month name.
		calendarTemp.set(anio, mes-1, dia); 
		
		return nombreDeDiaActual(calendarTemp) + " " + dia + " DE " + nombreDeMesActual(calendarTemp);
	}
	
	/**
	 * Splits on commas, and StringTokenizer skips empty tokens, so "a,,b" gives two entries and an
	 * empty string gives an empty array.
	 */
	public static String[] separarFechas(String fechas){
		StringTokenizer tokens = new StringTokenizer(fechas, ",");
		String[] resultado = new String[tokens.countTokens()];
		int i = 0;
		while (tokens.hasMoreTokens()){
			String token = tokens.nextToken();
			resultado[i]=token;
			i++;
		}
		return resultado;
	}
	
	public boolean compareFechasStringAndCalendar(){
		
		
		
		return false;
	}
	
	/**
	 * Splits on "-" the same way. A string without a dash comes back as a one-element array, so
	 * fechaEnLetras then throws when it reads the month.
	 */
	public static String[] fechaDMA(String fechaAMD){
		// Separa una fecha con formato ano-mes-dia
		StringTokenizer tokens = new StringTokenizer(fechaAMD, "-");
		String[] resultado = new String[tokens.countTokens()];
		int i = 0;
		while (tokens.hasMoreTokens()){
			String token = tokens.nextToken();
			resultado[i]=token;
			i++;
		}
		return resultado;
	}

}
