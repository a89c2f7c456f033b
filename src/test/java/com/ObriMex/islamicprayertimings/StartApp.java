/*
 * Shared harness for the tests, and a runnable example. startApi starts the local API replacement
 * once per JVM. tap builds a fresh HomeActivity, fills the three fields and clicks a button, then
 * returns the intent that Robolectric recorded instead of starting it. open builds that intent's
 * screen and pumps the main looper until filled reports the data as shown. row and print read what
 * the lists and text views display.
 */
package com.ObriMex.islamicprayertimings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prayertimeapi.PrayerTimeServer;

/**
 * The start: does the host's part of a user's run, with Robolectric as the host. It starts the
 * prayer-time API's replacement as the http proxy, launches HomeActivity, types the location,
 * taps each button in turn, opens the screen that the tap starts and prints what it shows:
 * mvn -q test -Dtest=StartApp -Dlat=28.61 -Dlng=77.21 -Daddress="New Delhi" -Duser.timezone=Asia/Kolkata
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * The field is static so that one server serves every test class in the JVM; the null check in
	 * startApi keeps a second class from starting another server and moving the proxy port.
	 */
	private static HttpServer api;

	@BeforeClass
	public static void startApi() throws IOException {
		if (api == null)
			api = PrayerTimeServer.startAsProxy();
	}

	@Test
	public void run() {
		// lat, lng and address can each be set with -D, and default to 28.61, 77.21 and no
		// address.
		String lat = System.getProperty("lat", "28.61"), lng = System.getProperty("lng", "77.21");
		String address = System.getProperty("address", "");
		for (int button : new int[] { R.id.today, R.id.month, R.id.ramadan }) {
			Activity screen = open(tap(button, lat, lng, address));
			System.out.println("== " + screen.getClass().getSimpleName());
			print(screen.findViewById(android.R.id.content));
		}
	}

	/** Launches HomeActivity, types the location, taps the button; gives the intent it starts. */
	static Intent tap(int button, String lat, String lng, String address) {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		((EditText) home.findViewById(R.id.latitude)).setText(lat);
		((EditText) home.findViewById(R.id.longitude)).setText(lng);
		((EditText) home.findViewById(R.id.address)).setText(address);
		// performClick runs the listener at once, and Robolectric records the started intent
		// instead of launching it, so the next line can return it.
		home.findViewById(button).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/** Opens the screen and runs the main looper until the screen shows its download's result. */
	@SuppressWarnings("unchecked")
	static Activity open(Intent intent) {
		try {
			// The intent names its target only by class name, so the class is loaded by that name
			// to build the screen.
			Class<? extends Activity> screen = (Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName());
			Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
			// Polls up to 1000 times at 10 ms, about 10 s, idling the main looper each time so
			// that results posted back to it are delivered; after that the screen is returned,
			// filled or not.
			for (int wait = 0; wait < 1000 && !filled(opened); wait++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return opened;
		} catch (ClassNotFoundException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Today's date line is set, or the month's list has its adapter. */
	private static boolean filled(Activity screen) {
		// A screen with a month or Ramadan list is judged by its adapter; any other screen is
		// taken to have a day TextView.
		for (int list : new int[] { R.id.monthlylistdetails, R.id.ramadanlistdetails })
			if (screen.findViewById(list) != null)
				return ((ListView) screen.findViewById(list)).getAdapter() != null;
		return ((TextView) screen.findViewById(R.id.day)).length() > 0;
	}

	/** The texts of a list's row, as the row's views show them. */
	static List<String> row(ListView list, int position) {
		// getView is given no view to reuse, so a fresh row is built; each of its children must be
		// a TextView, or the cast throws.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++)
			texts.add(((TextView) row.getChildAt(i)).getText().toString());
		return texts;
	}

	private static void print(View view) {
		// A list with no adapter yet falls to the ViewGroup branch, and since it has no children
		// it prints nothing.
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				System.out.println(String.join(" | ", row(list, i)));
		} else if (view instanceof TextView) {
			// getResourceEntryName throws for a view with no id, so every TextView reached here
			// must have one.
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
					+ ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
