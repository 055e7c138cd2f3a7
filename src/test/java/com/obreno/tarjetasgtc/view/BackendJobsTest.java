/*
 * Robolectric tests that drive the category, benefit, offer and map screens against the local
 * backend process that Backend.start launches once for the class. Each test builds an activity
 * and, through Backend.await, idles the main looper until a server reply has filled an adapter to
 * an expected row count. It then types into the search boxes, taps rows and checks the next
 * started intent. Saved reminders are checked in the text the backend writes to Backend.KEPT, and
 * map work is checked in logged marker and camera lines.
 */
package com.obreno.tarjetasgtc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrivex.example.demoindexablelistview.DemoIndexableListView;
import com.obreno.tarjetasgtc.utility.UtilityCommon;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The jobs that read from the server, on the rows of the backend stand-in (stubs/backend/rows.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		// Every test reads from the server; start returns at once when something already listens
		// on port 80, so later classes reuse the same process.
		Backend.start();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Passes only when the adapter holds exactly the given count, so a filter that gives a
	 * different number fails only after Backend.await's 20-second limit, not at once.
	 */
	private static ListView listed(final Activity activity, int id, final int rows) throws Exception {
		final ListView list = (ListView) activity.findViewById(id);
		Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	@SuppressWarnings("unchecked")
	private static String row(ListView list, int position, String key) {
		// Assumes the adapter's getItem returns the row's string map; the cast is unchecked.
		return ((Map<String, String>) list.getAdapter().getItem(position)).get(key);
	}

	private static void tapRow(ListView list, int position) {
		// Goes through the list's item-click listener with no row view and with the position used
		// as both position and id.
		list.performItemClick(null, position, position);
	}

	private static String day(int months, int day) {
		// Gives year-month-day without zero padding, the given number of months from now; in the
		// fourth month, day 5 gives year + "-4-5", the same form HomeTest expects the calendar to
		// send as fecha.
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, months);
		return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1) + "-" + day;
	}

	private static void awaitLog(String tag, final String message) throws Exception {
		// Needs an exact message under the tag; each check runs after Backend.await has idled the
		// looper.
		Backend.await(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message)));
	}

	private static void awaitKept(final String part) throws Exception {
		Backend.await(() -> {
			try {
				// A read error, for example while the backend is writing, counts as not found yet.
				return Backend.kept().contains(part);
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** Picks a date and a time in the reminder's dialogs, as a person would. */
	private static void pick(Activity activity, int fecha, int hora) {
		// Each button must open its picker as the newest dialog, which is then set and confirmed
		// with the positive button.
		activity.findViewById(fecha).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2027, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the date listener run before the time button opens its own dialog.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(hora).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Hour 9 and minute 30 come back in the saved fecha as 09:30:00, as the reminder test
		// below checks.
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void categoriesAreListedAndTheSearchBoxFiltersThemBeforeATapOpensOne() throws Exception {
		Home home = Backend.home();
		// menu_op2 puts the category screen into Home's content, and its list fills from the
		// server with three categories.
		home.findViewById(R.id.menu_op2).performClick();
		ListView list = listed(home, R.id.beneficio_listview, 3);
		assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.item_beneficio_imageview));

		EditText buscar = (EditText) home.findViewById(R.id.beneficio_buscar_edittext);
		// "tes" leaves one row and the shorter "te" gives two again, so each change filters the
		// full list again rather than the last result.
		buscar.setText("tes");
		listed(home, R.id.beneficio_listview, 1);
		buscar.setText("te");
		listed(home, R.id.beneficio_listview, 2);
		buscar.setText("hot");
		list = listed(home, R.id.beneficio_listview, 1);
		assertEquals("Hoteles", row(list, 0, "title"));
		// The search button is pressed while the filter is on; the tap below still expects Hoteles
		// at row 0.
		home.findViewById(R.id.beneficio_buscar_button).performClick();

		tapRow(list, 0);
		// The next activity is awaited instead of read at once.
		Backend.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		DemoIndexableListView beneficios = Backend.next(home, DemoIndexableListView.class);
		assertEquals("Hoteles", text(beneficios, R.id.listabeneficio_titulo_textview));
		// The opened benefit list holds that category's two benefits.
		listed(beneficios, R.id.listViewIndexable, 2);
	}

	@Test
	public void aCategorysBenefitsAreIndexedFilteredAndOpenTheirMap() throws Exception {
		Home home = Backend.home();
		home.findViewById(R.id.menu_op2).performClick();
		// Row 0 of the unfiltered list is Restaurantes.
		tapRow(listed(home, R.id.beneficio_listview, 3), 0);
		Backend.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		DemoIndexableListView beneficios = Backend.next(home, DemoIndexableListView.class);
		assertEquals("Restaurantes", text(beneficios, R.id.listabeneficio_titulo_textview));
		ListView list = listed(beneficios, R.id.listViewIndexable, 3);

		EditText buscar = (EditText) beneficios.findViewById(R.id.listabeneficio_search_edittext);
		// "ril" leaves one benefit, "ri" two, and an empty box brings back all three.
		buscar.setText("ril");
		listed(beneficios, R.id.listViewIndexable, 1);
		buscar.setText("ri");
		listed(beneficios, R.id.listViewIndexable, 2);
		buscar.setText("");
		listed(beneficios, R.id.listViewIndexable, 3);
		buscar.setText("caf");
		list = listed(beneficios, R.id.listViewIndexable, 1);
		tapRow(list, 0);
		// A benefit tap starts MapaBeneficioActivity without a wait.
		MapaBeneficioActivity mapa = Backend.next(beneficios, MapaBeneficioActivity.class);
		assertEquals("Café Central", text(mapa, R.id.mapabeneficio_titulo));

		// The back button finishes the list screen.
		beneficios.findViewById(R.id.listabeneficio_volver_button).performClick();
		assertTrue(beneficios.isFinishing());
	}

	@Test
	public void aBenefitsMapShowsItsTextsAndBranchesAndSavesItsReminder() throws Exception {
		// The map acts as a benefit row passed under "item", which MapaBeneficioActivity shows
		// without fetching; partners_id 1 picks the branches that are read next.
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("id", "101");
		item.put("partners_id", "1");
		item.put("title", "2x1 en platos fuertes");
		item.put("description", "De lunes a jueves");
		item.put("partners_title", "La Parrilla");
		item.put("partners_image", "./img/p1.png");
		item.put("type", "2x1");
		Intent intent = new Intent().putExtra("item", item).putExtra("titulo", "Restaurantes");
		// The class name is set so that the intent names a component, as real launches do.
		MapaBeneficioActivity mapa = Robolectric.buildActivity(MapaBeneficioActivity.class,
				intent.setClassName("com.obreno.tarjetasgtc.view", MapaBeneficioActivity.class.getName())).setup().visible().get();

		assertEquals("La Parrilla", text(mapa, R.id.mapabeneficio_titutlo_general));
		assertEquals("De lunes a jueves", text(mapa, R.id.mapabeneficio_descripcion));
		// The promo line's text color is checked against a fixed value for this "2x1" benefit.
		assertEquals(Color.parseColor("#e9294c"), ((TextView) mapa.findViewById(R.id.mapabeneficio_promo)).getCurrentTextColor());
		// Two branches are read for partner 1, and row 1 is the second one.
		ListView branches = listed(mapa, R.id.mapabeneficio_listview, 2);
		assertEquals("La Parrilla Carretera", row(branches, 1, "title"));
		// Marker numbers count from 1, so the second branch is marker 2, with its title, address
		// and position.
		awaitLog("GoogleMap", "marker 2: La Parrilla Carretera (Km 14 Carretera a El Salvador) at 14.57,-90.49");

		// The programar option opens the reminder form, and the date and time are then picked
		// through their dialogs.
		mapa.findViewById(R.id.mapabeneficio_opcionprogramar).performClick();
		((EditText) mapa.findViewById(R.id.mapabeneficio_email_edittext)).setText("cliente@correo.example");
		pick(mapa, R.id.mapabeneficio_fecha_button, R.id.mapabeneficio_hora_button);
		mapa.findViewById(R.id.mapabeneficio_programar_button).performClick();
		Backend.await(() -> String.valueOf(Backend.alert()).startsWith("El evento ha sido programado"));
		// The backend keeps the saved fields as name=value joined by " | ", and fecha joins the
		// picked date and time with zero seconds.
		awaitKept("email=cliente@correo.example | beneficios_id=101 | fecha=2027-01-15 09:30:00");
	}

	@Test
	public void listaBeneficioListsACategoryFiltersItAndOpensTheTappedBenefit() throws Exception {
		HashMap<String, String> categoria = new HashMap<String, String>();
		categoria.put("title", "Hoteles");
		categoria.put("cat_id", "20");
		Intent intent = new Intent().setClassName("com.obreno.tarjetasgtc.view", ListaBeneficio.class.getName());
		// The category goes in as "item", with its title for the header and cat_id 20 for the
		// read.
		ListaBeneficio lista = Robolectric.buildActivity(ListaBeneficio.class, intent.putExtra("item", categoria)).setup().visible().get();
		assertEquals("Hoteles", text(lista, R.id.listabeneficio_titulo_textview));
		listed(lista, R.id.listabeneficio_listview, 2);

		EditText buscar = (EditText) lista.findViewById(R.id.listabeneficio_search_edittext);
		// "tar" leaves one benefit, "ta" two, and "upgr" one, which is then opened.
		buscar.setText("tar");
		listed(lista, R.id.listabeneficio_listview, 1);
		buscar.setText("ta");
		listed(lista, R.id.listabeneficio_listview, 2);
		buscar.setText("upgr");
		tapRow(listed(lista, R.id.listabeneficio_listview, 1), 0);
		MapaBeneficioActivity mapa = Backend.next(lista, MapaBeneficioActivity.class);
		assertEquals("Hotel Montaña", text(mapa, R.id.mapabeneficio_titulo));
		assertEquals("Upgrade de habitación", text(mapa, R.id.mapabeneficio_promo));
	}

	@Test
	public void aPushedBenefitIsFetchedAndShown() throws Exception {
		Intent intent = new Intent().setClassName("com.obreno.tarjetasgtc.view", MapaBeneficioFromPushActivity.class.getName());
		MapaBeneficioFromPushActivity mapa = Robolectric.buildActivity(MapaBeneficioFromPushActivity.class,
				intent.putExtra("beneficios_id", "104")).setup().visible().get();
		// The title view is checked for null first, since the screen's views may not be there
		// until the fetch has filled it.
		Backend.await(() -> mapa.findViewById(R.id.mapabeneficio_titulo) != null
				&& text(mapa, R.id.mapabeneficio_titulo).equals("Hotel Lago Azul"));
		assertEquals("Tarifa especial", text(mapa, R.id.mapabeneficio_promo));
		assertEquals("Hotel Lago Azul Panajachel", row(listed(mapa, R.id.mapabeneficio_listview, 1), 0, "title"));

		// A feed written to a temp file is parsed through its file URI; an empty description
		// element must give an empty string, not null.
		File feed = File.createTempFile("beneficio", ".xml");
		Files.write(feed.toPath(), "<items><item><id>107</id><title>Solo titulo</title><description></description></item></items>".getBytes(StandardCharsets.UTF_8));
		assertEquals("", new XMLParser(feed.toURI().toString()).parse().get(0).get("description"));
	}

	@Test
	public void aDaysOffersAreListedFilteredAndOpenTheTappedOne() throws Exception {
		Home home = Backend.home();
		// Day 5 of this month has three offers on the backend.
		Intent intent = new Intent(home, ListaDiaMagico.class).putExtra("fecha", day(0, 5));
		ListaDiaMagico lista = Robolectric.buildActivity(ListaDiaMagico.class, intent).setup().visible().get();
		ListView list = listed(lista, R.id.listadiamagico_listview, 3);
		// Offer rows use their own layout with a partner title view, and row 1 shows the branch
		// name.
		View fila = list.getAdapter().getView(1, null, list);
		assertEquals("Café Central Zona 10", ((TextView) fila.findViewById(R.id.item_partner_titulo_textview)).getText().toString());

		EditText buscar = (EditText) lista.findViewById(R.id.listadiamagico_search_edittext);
		// "caf" leaves one offer, "ca" two, and "optica" one, which is then tapped.
		buscar.setText("caf");
		listed(lista, R.id.listadiamagico_listview, 1);
		buscar.setText("ca");
		listed(lista, R.id.listadiamagico_listview, 2);
		buscar.setText("optica");
		tapRow(listed(lista, R.id.listadiamagico_listview, 1), 0);
		Intent oferta = shadowOf(lista).getNextStartedActivity();
		// The tapped offer goes out as a serializable map with its id, and the day is passed on
		// unchanged.
		assertEquals("206", ((Map<?, ?>) oferta.getSerializableExtra("item")).get("id"));
		assertEquals(day(0, 5), oferta.getStringExtra("fecha"));

		lista.findViewById(R.id.listadiamagico_volver_button).performClick();
		assertTrue(lista.isFinishing());
	}

	@Test
	public void aDayWithoutOffersSaysSoAndCloses() throws Exception {
		Intent intent = new Intent().setClassName("com.obreno.tarjetasgtc.view", ListaDiaMagico.class.getName());
		// Day 6 has no offers, so the screen shows the alert and finishes once it is confirmed.
		ListaDiaMagico lista = Robolectric.buildActivity(ListaDiaMagico.class, intent.putExtra("fecha", day(0, 6))).setup().get();
		Backend.await(() -> String.valueOf(Backend.alert()).startsWith("Disfruta beneficios todos los días"));
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the button's handler run before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lista.isFinishing());
	}

	@Test
	public void anOffersMapShowsItsBranchesTogglesCentresSharesAndSavesItsReminder() throws Exception {
		Intent intent = new Intent().setClassName("com.obreno.tarjetasgtc.view", ListaDiaMagico.class.getName());
		ListaDiaMagico lista = Robolectric.buildActivity(ListaDiaMagico.class, intent.putExtra("fecha", day(0, 5))).setup().get();
		// Row 0 of day 5 opens that offer's map.
		tapRow(listed(lista, R.id.listadiamagico_listview, 3), 0);
		MapaMagicoActivity mapa = Backend.next(lista, MapaMagicoActivity.class);

		assertEquals("2x1 en cenas", text(mapa, R.id.mapamagico_promo_textview));
		assertEquals(Color.parseColor("#e9294c"), ((TextView) mapa.findViewById(R.id.mapamagico_promo_textview)).getCurrentTextColor());
		// The description comes from a later server read, so it is awaited, unlike the promo that
		// came with the row.
		Backend.await(() -> text(mapa, R.id.mapamagico_descripcion).startsWith("De 18:00 a 22:00"));
		assertEquals("La Parrilla", text(mapa, R.id.mapamagico_titulo));
		ListView branches = listed(mapa, R.id.mapamagico_listview, 2);
		awaitLog("GoogleMap", "marker 1: La Parrilla Zona 9 (Avenida La Reforma 8-60) at 14.605,-90.517");

		// The map option toggles between list and map: the first click shows the branch list, and
		// the label then names the other view, MAPA.
		mapa.findViewById(R.id.mapamagico_opcionmapa).performClick();
		assertEquals(View.VISIBLE, mapa.findViewById(R.id.mapamagico_lista_layout).getVisibility());
		assertEquals("MAPA", text(mapa, R.id.mapamagico_maplist_textview));
		// A branch tap hides the list, sets the label back to LISTA and centres the camera on that
		// branch at zoom 13.
		tapRow(branches, 0);
		assertEquals(View.GONE, mapa.findViewById(R.id.mapamagico_lista_layout).getVisibility());
		assertEquals("LISTA", text(mapa, R.id.mapamagico_maplist_textview));
		awaitLog("GoogleMap", "camera 14.605,-90.517 zoom 13.0");

		// The share buttons are found by their text, and each starts a view intent whose text has
		// spaces encoded as %20.
		Backend.withText(mapa.getWindow().getDecorView(), "Facebook").performClick();
		String facebook = shadowOf(mapa).getNextStartedActivity().getDataString();
		assertTrue(facebook.startsWith("http://www.facebook.com/sharer/sharer.php"));
		assertTrue(facebook.contains("&p[title]=2x1%20en%20cenas&"));
		Backend.withText(mapa.getWindow().getDecorView(), "Twitter").performClick();
		assertTrue(shadowOf(mapa).getNextStartedActivity().getDataString().startsWith("https://twitter.com/home?status=La%20Parrilla%202x1%20en%20cenas%20"));

		mapa.findViewById(R.id.mapamagico_opcionprogramar).performClick();
		// An empty form gives the fill-all-fields alert and saves nothing.
		mapa.findViewById(R.id.mapamagico_programar_button).performClick();
		assertEquals("Debe llenar todos los campos", Backend.alert());
		((EditText) mapa.findViewById(R.id.mapamagico_email_edittext)).setText("cliente@correo.example");
		mapa.findViewById(R.id.mapamagico_programar_button).performClick();
		Backend.await(() -> String.valueOf(Backend.alert()).startsWith("El evento ha sido programado"));
		String[] fecha = day(0, 5).split("-");
		awaitKept(String.format("fecha=%s-%02d-%02d 08:00:00", fecha[0], Integer.parseInt(fecha[1]), Integer.parseInt(fecha[2])));
		// After a save, the date button shows its FECHA label again.
		assertEquals("FECHA", text(mapa, R.id.mapamagico_fecha_button));

		// Both services are pointed at an address where requests fail, and the finally block
		// restores them so the later tests use the working ones.
		String ofertas = UtilityCommon.urlOffers, sucursales = UtilityCommon.urlPartnerShops;
		UtilityCommon.urlOffers = UtilityCommon.urlPartnerShops = "http://127.0.0.1:9/sin_servicio?";
		try {
			int shown = ShadowDialog.getShownDialogs().size();
			MapaMagicoActivity offline = Robolectric.buildActivity(MapaMagicoActivity.class, mapa.getIntent()).setup().get();
			// Offline, the screen shows two more dialogs and the newest one is closed, and no
			// branch adapter is ever set.
			Backend.await(() -> ShadowDialog.getShownDialogs().size() == shown + 2 && !ShadowDialog.getLatestDialog().isShowing());
			assertNull(((ListView) offline.findViewById(R.id.mapamagico_listview)).getAdapter());
		} finally {
			UtilityCommon.urlOffers = ofertas;
			UtilityCommon.urlPartnerShops = sucursales;
		}
	}
}
