/*
 * Robolectric tests of Home as the launcher reaches it. Each test starts from Backend.home, so the
 * splash's reads from the local backend have already filled UtilityCommon's image URLs and magic
 * days. The tests tap the bottom menu, the Mas panel and the calendar grid. They then check which
 * view class fills the content layout, which drawable each icon was created from, what intents are
 * started and what dialogs say.
 */
package com.obreno.tarjetasgtc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obreno.tarjetasgtc.utility.UtilityCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private Home home;
	private LinearLayout content;

	@Before
	public void open() throws Exception {
		// Runs before every test, so each test gets a new splash and a new Home.
		home = Backend.home();
		content = (LinearLayout) home.findViewById(R.id.home_activity_layout);
	}

	private void tap(int id) {
		home.findViewById(id).performClick();
	}

	private int drawableOf(int id) {
		// Icons are told apart by the resource id their drawable was created from.
		return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theStartReadsTheServersImagesAndMagicDaysAndHomeShowsThem() throws Exception {
		// Set by the splash: domain plus "tarjetasgtc2/" plus the served path with "./" removed.
		assertEquals("http://www.apps-host.example/tarjetasgtc2/img/portada.png", UtilityCommon.urlImagePortada);
		assertEquals("http://www.apps-host.example/tarjetasgtc2/img/terceros.png", UtilityCommon.urlImageTerceros);
		assertEquals(4, UtilityCommon.fechasParaPintar.size());
		final ImageView fondo = (ImageView) home.findViewById(R.id.home_fondo_principal);
		final ImageView portada = (ImageView) home.findViewById(R.id.principalhome_portada);
		// Images load in the background, so both drawables are awaited.
		Backend.await(() -> fondo.getDrawable() != null && portada.getDrawable() != null);
		assertTrue(content.getChildAt(0) instanceof PrincipalHome);
		assertTrue(home.findViewById(R.id.menu_op5).isShown());
	}

	@Test
	public void eachMenuOptionLightsItsIconAndSwapsTheContent() {
		// Options 1 to 4 each swap the content; option 5 opens the panel instead and is checked
		// here only as off.
		int[] options = { R.id.menu_op1, R.id.menu_op2, R.id.menu_op3, R.id.menu_op4 };
		int[] icons = { R.id.menu_iv1, R.id.menu_iv2, R.id.menu_iv3, R.id.menu_iv4, R.id.menu_iv5 };
		int[] on = { R.drawable.op_on_magicos, R.drawable.op_on_beneficio, R.drawable.op_on_cuotas, R.drawable.op_on_adelantos };
		int[] off = { R.drawable.op_off_magicos, R.drawable.op_off_beneficio, R.drawable.op_off_cuotas, R.drawable.op_off_adelantos, R.drawable.op_off_mas };
		Class<?>[] screens = { MagicoActivity.class, BeneficioActivity.class, CuotasActivity.class, AdelantosActivity.class };
		for (int i = 0; i < options.length; i++) {
			tap(options[i]);
			for (int j = 0; j < icons.length; j++) {
				// Only the tapped icon shows its on drawable; every other one, Mas included, stays
				// off.
				assertEquals(j == i ? on[j] : off[j], drawableOf(icons[j]));
			}
			// Each tap leaves exactly one child in the content, so a swap replaces the old screen
			// instead of adding to it.
			assertEquals(1, content.getChildCount());
			assertEquals(screens[i], content.getChildAt(0).getClass());
		}
	}

	@Test
	public void masPanelOpensFromTheMenuAndClosesByTouchingOutside() {
		LinearLayout panel = (LinearLayout) home.findViewById(R.id.option_mas);
		// The panel fills option_mas, and the content keeps the home view behind it.
		tap(R.id.menu_op5);
		assertEquals(R.drawable.op_on_mas, drawableOf(R.id.menu_iv5));
		assertTrue(panel.getChildAt(0) instanceof MasView);
		assertTrue(home.findViewById(R.id.masview_extra).isShown());
		assertTrue(content.getChildAt(0) instanceof PrincipalHome);

		// touch_close_mas covers the area outside the panel; tapping it empties the panel and
		// hides itself.
		tap(R.id.touch_close_mas);
		assertEquals(0, panel.getChildCount());
		assertEquals(View.GONE, home.findViewById(R.id.touch_close_mas).getVisibility());
	}

	@Test
	public void panelEntriesReplaceTheContentAndCloseThePanel() throws Exception {
		int[] entries = { R.id.masview_extra, R.id.masview_canje, R.id.masview_terceros, R.id.masview_terminos };
		Class<?>[] screens = { ExtraActivity.class, MuchoMasActivity.class, TercerosActivity.class, Terminos.class };
		for (int i = 0; i < entries.length; i++) {
			// The panel closes after each entry, so it is reopened on every round.
			tap(R.id.menu_op5);
			tap(entries[i]);
			assertEquals(1, content.getChildCount());
			assertEquals(screens[i], content.getChildAt(0).getClass());
			assertEquals(0, ((LinearLayout) home.findViewById(R.id.option_mas)).getChildCount());
		}
		assertTrue(((TextView) home.findViewById(R.id.terminos_textview)).getText().toString().endsWith("*Aplican restricciones"));

		tap(R.id.menu_op5);
		tap(R.id.masview_terceros);
		final ImageView terceros = (ImageView) home.findViewById(R.id.terceros_imageview);
		// The Terceros image loads from the URL the splash stored.
		Backend.await(() -> terceros.getDrawable() != null);
	}

	@Test
	public void contactoCallsThePhoneAndFacebookOpensThePage() {
		tap(R.id.menu_op5);
		// Contacto starts a call intent and Facebook starts a view intent, each built from
		// UtilityCommon values.
		tap(R.id.masview_contacto);
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel: " + UtilityCommon.phoneContact, call.getDataString());

		tap(R.id.menu_op5);
		tap(R.id.masview_facebook);
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(UtilityCommon.urlFacebook, page.getDataString());
	}

	@Test
	public void calendarShowsTheMonthMovesAndCirclesTodayAndTheMagicDays() {
		tap(R.id.menu_op1);
		Calendar month = Calendar.getInstance();
		TextView mes = (TextView) home.findViewById(R.id.calendar_mes);
		TextView ano = (TextView) home.findViewById(R.id.calendar_ano);
		assertEquals(month.get(Calendar.MONTH), monthIndex(mes.getText().toString()));
		assertEquals(String.valueOf(month.get(Calendar.YEAR)), ano.getText().toString());

		GridView grid = (GridView) home.findViewById(R.id.gridView);
		int today = month.get(Calendar.DAY_OF_MONTH);
		// Magic days 5 and 12 of this month are expected to be circled; 12 is used when today is
		// the 5th, so the two checks land on different cells.
		int magicDay = today == 5 ? 12 : 5;
		Calendar first = (Calendar) month.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK is 1 for Sunday, so a month that starts on a Wednesday (4) has 3 lead cells,
		// and day d sits at cell lead + d - 1.
		int lead = first.get(Calendar.DAY_OF_WEEK) - 1;
		assertTrue(circled(grid, lead + today - 1));
		assertTrue(circled(grid, lead + magicDay - 1));
		// Day 7 is the uncircled day unless it is today or the magic day, in which case day 8 is
		// used.
		int plain = lead + (today == 7 || magicDay == 7 ? 8 : 7) - 1;
		assertFalse(circled(grid, plain));
		// A circled cell reused as convertView for the plain day must lose its background, so
		// recycling does not carry circles over.
		View recycled = grid.getAdapter().getView(plain, grid.getAdapter().getView(lead + today - 1, null, grid), grid);
		assertNull(recycled.getBackground());

		home.findViewById(R.id.calendar_siguiente_button).performClick();
		month.add(Calendar.MONTH, 1);
		assertEquals(String.valueOf(month.get(Calendar.YEAR)), ano.getText().toString());
		assertEquals(month.get(Calendar.MONTH), monthIndex(mes.getText().toString()));
		// One step forward and two back leave the month before the current one, which also checks
		// the year rollover in both directions.
		home.findViewById(R.id.calendar_anterior_button).performClick();
		home.findViewById(R.id.calendar_anterior_button).performClick();
		month.add(Calendar.MONTH, -2);
		assertEquals(month.get(Calendar.MONTH), monthIndex(mes.getText().toString()));
	}

	private static int monthIndex(String name) {
		// Gives -1 for a name that is not in the list, which then fails the comparison.
		return java.util.Arrays.asList("ENERO", "FEBRERO", "MARZO", "ABRIL", "MAYO", "JUNIO", "JULIO", "AGOSTO",
				"SEPTIEMBRE", "OCTUBRE", "NOVIEMBRE", "DICIEMBRE").indexOf(name);
	}

	private static boolean circled(GridView grid, int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		// Counts as circled only when the background was made from R.drawable.circle.
		return cell.getBackground() != null && shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.circle;
	}

	@Test
	public void tappingADayOpensItsOffersOrSaysThatInternetIsNeeded() {
		tap(R.id.menu_op1);
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		// Cell of day 5: lead cells plus 5 minus 1.
		int position = month.get(Calendar.DAY_OF_WEEK) - 1 + 4;
		grid.performItemClick(null, position, position);
		Intent lista = shadowOf(home).getNextStartedActivity();
		assertEquals(ListaDiaMagico.class.getName(), lista.getComponent().getClassName());
		// fecha is sent unpadded as year-month-day.
		assertEquals(month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1) + "-5", lista.getStringExtra("fecha"));

		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the same tap starts nothing and shows the internet alert.
		shadowOf(cm).setActiveNetworkInfo(null);
		grid.performItemClick(null, position, position);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("Necesita internet para acceder", Backend.alert());
	}

	@Test
	public void cuotasShowsItsImageAndOneLogoPerPartner() throws Exception {
		tap(R.id.menu_op3);
		final GridView grid = (GridView) home.findViewById(R.id.cuotas_gridView);
		// The partner logos come from a server read, so the adapter is awaited before the four
		// logos are counted.
		Backend.await(() -> grid.getAdapter() != null);
		assertTrue(grid.isShown());
		assertEquals(4, grid.getAdapter().getCount());
		final ImageView logo = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_row_imageview);
		final ImageView image = (ImageView) home.findViewById(R.id.cuota_imageview);
		Backend.await(() -> logo.getDrawable() != null && image.getDrawable() != null);
	}

	@Test
	public void adelantosShowsItsImage() throws Exception {
		tap(R.id.menu_op4);
		final ImageView image = (ImageView) home.findViewById(R.id.adelanto_imageview);
		Backend.await(() -> image.getDrawable() != null);
	}

	@Test
	public void aPushAlertIsShownOnceByTheNextHome() {
		// A push broadcast carrying "alert" is shown by the next Home that is set up, and only
		// once; the second Home shows no dialog.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("alert", "Nuevas promociones esta semana");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// The reset ensures that only dialogs from the new Home count.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(Home.class).setup();
		assertEquals("Nuevas promociones esta semana", Backend.alert());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		ShadowAlertDialog.reset();
		Robolectric.buildActivity(Home.class).setup();
		assertNull(Backend.alert());
	}

	@Test
	public void backKeyAsksBeforeClosingTheApp() {
		// onKeyDown returns true for back, so the key is consumed and a confirm dialog opens
		// instead of closing.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("¿Desea salir de la aplicación?", Backend.alert());
		// The negative button keeps Home open; the positive button below finishes it and sets
		// UtilityCommon.exit.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertTrue(UtilityCommon.exit);
	}

	@Test
	public void aScreenPostsItsVisitAndSendsAScreenView() throws Exception {
		tap(R.id.menu_op5);
		tap(R.id.masview_terminos);
		// Opening Terminos posts its visit, which the backend keeps in the file, and analytics
		// logs the screen view under its own tag.
		Backend.await(() -> {
			try {
				return Backend.kept().contains("accion=Ingreso a terminos.");
			} catch (Exception e) {
				return false;
			}
		});
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.equals("screenview: Terminos")));
	}
}
