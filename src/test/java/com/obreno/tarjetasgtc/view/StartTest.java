package com.obreno.tarjetasgtc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obreno.tarjetasgtc.utility.UtilityCommon;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Test
	public void launcherReadsResourcesAndMagicDaysThenOpensHome() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Backend.await(() -> shadowOf(splash).peekNextStartedActivity() != null);

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertEquals("http://www.apps-host.example/tarjetasgtc2/img/portada.png", UtilityCommon.urlImagePortada);
		assertEquals("http://www.apps-host.example/tarjetasgtc2/img/terceros.png", UtilityCommon.urlImageTerceros);
		assertEquals(4, UtilityCommon.fechasParaPintar.size());

		Home home = Robolectric.buildActivity(Home.class, next).setup().get();
		assertTrue(home.findViewById(R.id.principalhome_portada).isShown());
		assertTrue(home.findViewById(R.id.menu_op1).isShown());
	}
}
