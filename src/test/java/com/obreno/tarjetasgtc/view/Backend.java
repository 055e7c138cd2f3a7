package com.obreno.tarjetasgtc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Test support: starts the backend stand-in of stubs/backend once, and waits for background work.
 */
final class Backend {

	static final File KEPT = new File("target/backend-kept.txt");
	private static Process process;

	static synchronized void start() throws Exception {
		if (process != null || listening()) {
			return;
		}
		KEPT.delete();
		process = new ProcessBuilder("java", "stubs/backend/BackendStandIn.java", "stubs/backend/rows.txt", KEPT.getPath())
				.redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		long end = System.currentTimeMillis() + 60000;
		while (!listening()) {
			if (System.currentTimeMillis() > end || !process.isAlive()) {
				fail("the backend stand-in did not start; see target/backend.log");
			}
			Thread.sleep(200);
		}
	}

	private static boolean listening() {
		try (Socket socket = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper until the condition holds, for 20 seconds at most. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(50);
		}
	}

	/** The message of the newest alert dialog, or null. */
	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Home as the launcher opens it, after the start's reads. */
	static Home home() throws Exception {
		start();
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(Home.class, shadowOf(splash).getNextStartedActivity()).setup().visible().get();
	}

	/** The next activity that the given one started, built and set up. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	/** The shown view whose text is the given one, or null. */
	static View withText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String kept() throws Exception {
		return KEPT.exists() ? new String(Files.readAllBytes(KEPT.toPath()), StandardCharsets.UTF_8) : "";
	}
}
