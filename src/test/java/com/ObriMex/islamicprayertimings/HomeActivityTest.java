/*
 * Drives HomeActivity through StartApp.tap with a fixed location. For each button it checks the
 * class and the three extras of the intent that the tap starts, then opens that screen and checks
 * the intents its up and settings menu items start. BUTTONS and SCREENS are parallel arrays, so
 * entry i of one must match entry i of the other.
 */
package com.ObriMex.islamicprayertimings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private static final int[] BUTTONS = { R.id.today, R.id.month, R.id.ramadan };
	private static final Class<?>[] SCREENS = { DailyView.class, MonthActivity.class,
			RamadanActivity.class };

	/**
	 * The local API replacement must be running before the second test opens real screens, which
	 * download their times.
	 */
	@BeforeClass
	public static void startApi() throws IOException {
		StartApp.startApi();
	}

	@Test
	public void eachButtonStartsItsScreenWithTheTypedLocation() {
		for (int i = 0; i < BUTTONS.length; i++) {
			Intent next = StartApp.tap(BUTTONS[i], "28.61", "77.21", "New Delhi");
			assertEquals(SCREENS[i].getName(), next.getComponent().getClassName());
			assertEquals("28.61", next.getStringExtra("iLati"));
			assertEquals("77.21", next.getStringExtra("iLang"));
			assertEquals("New Delhi", next.getStringExtra("iAddress"));
		}
	}

	@Test
	public void homeAndSettingsItemsStartHomeActivity() {
		for (int button : BUTTONS) {
			Activity screen = StartApp.open(StartApp.tap(button, "28.61", "77.21", ""));
			ShadowActivity shadow = shadowOf(screen);
			shadow.clickMenuItem(android.R.id.home);
			Intent home = shadow.getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
			// The comparison is exact, so any other flag added to the up intent fails it, and the
			// settings intent must carry no flags at all.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
			shadow.clickMenuItem(R.id.action_settings);
			Intent settings = shadow.getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), settings.getComponent().getClassName());
			assertEquals(0, settings.getFlags());
		}
	}
}
