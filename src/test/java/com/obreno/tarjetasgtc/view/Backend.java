package com.obreno.tarjetasgtc.view;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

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

	/** The message of the newest alert that is not a progress dialog, or null. */
	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	static String kept() throws Exception {
		return KEPT.exists() ? new String(Files.readAllBytes(KEPT.toPath()), StandardCharsets.UTF_8) : "";
	}
}
