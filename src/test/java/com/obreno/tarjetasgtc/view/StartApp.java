/*
 * Starts the app's home screen under Robolectric with native graphics and waits for the cover
 * image to get a drawable. It then walks the visible view tree to print every non-empty text and
 * renders the decor view into a PNG, so the picture is only taken once the cover has loaded.
 */
package com.obreno.tarjetasgtc.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): opens the launcher under Robolectric with the backend stand-in,
 * follows it to Home, prints the texts on screen and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		final Activity home = Backend.home();
		final ImageView portada = (ImageView) home.findViewById(R.id.principalhome_portada);
		Backend.await(() -> portada.getDrawable() != null);

		View screen = home.getWindow().getDecorView();
		printTexts(screen);
		// The bitmap takes the decor view's laid-out size; createBitmap throws if the width or
		// height is zero, so the window must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory; the target folder must already
		// exist or the stream fails.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen of " + home.getClass().getSimpleName() + " saved to target/screen.png");
	}

	private static void printTexts(View view) {
		// isShown is false when this view or any ancestor is not visible, so whole hidden subtrees
		// are skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text on screen: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
