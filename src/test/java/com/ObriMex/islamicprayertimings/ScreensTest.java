/*
 * Checks what each screen shows against a month reply fetched directly in fetchReply, with the
 * default time zone forced to Tokyo so that only a screen asking for gmt=9 matches. The JDK parser
 * fetches the URL through java.net and so through the http proxy that startApi points at the local
 * API replacement, so the expected values and the shown ones come from the same server. Each test
 * opens screens through StartApp, which waits for them to fill. The stall test swaps the proxy
 * port for a silent socket and checks that no screen's setup blocks.
 */
package com.ObriMex.islamicprayertimings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private static final String LAT = "28.61", LNG = "77.21";
	private static final String[] TIMES = { "fajr", "sunrise", "zuhr", "asr", "maghrib", "isha" };
	private Calendar today;
	private String monthName;
	private int days;
	private Document reply;

	@BeforeClass
	public static void startApi() throws IOException {
		StartApp.startApi();
	}

	// The device is in Tokyo (GMT+9, no summer time). The reply that the screens are to show is
	// that for GMT+9, parsed by the JDK alone.
	@Before
	public void fetchReply() throws Exception {
		// The zone must change before Calendar.getInstance, so that today, the month name and the
		// day count are Tokyo's.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		today = Calendar.getInstance();
		monthName = new SimpleDateFormat("MMMM").format(today.getTime());
		// days is the month's length, for example 29 for a leap February, and both lists must have
		// exactly that many rows.
		days = today.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The month is sent as 1 to 12, while Calendar.MONTH counts from 0.
		reply = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse("http://api.xhanch.com/islamic-get-prayer-time.php?lng=" + LNG + "&lat=" + LAT
						+ "&yy=" + today.get(Calendar.YEAR) + "&mm=" + (today.get(Calendar.MONTH) + 1)
						+ "&gmt=9&m=xml");
	}

	@After
	public void restoreTimeZone() {
		// null makes the JVM fall back to the zone it started with, which undoes the Tokyo default
		// for later tests.
		TimeZone.setDefault(null);
	}

	private String time(int day, String name) {
		// Uses the raw reply's d-N names, since this document is not renamed; for example, day 5's
		// fajr is the first fajr under d-5, and a missing day throws.
		return ((Element) reply.getElementsByTagName("d-" + day).item(0))
				.getElementsByTagName(name).item(0).getTextContent();
	}

	private Activity open(int button, String address) {
		return StartApp.open(StartApp.tap(button, LAT, LNG, address));
	}

	@Test
	public void dailyViewShowsTodaysDateAddressAndTimes() {
		Activity daily = open(R.id.today, "New Delhi");
		String date = new SimpleDateFormat("dd-MMMM-yyyy").format(today.getTime());
		assertEquals(date + "\nNew Delhi", ((TextView) daily.findViewById(R.id.day)).getText().toString());
		int[] ids = { R.id.fajr, R.id.sunrise, R.id.zuhr, R.id.asr, R.id.maghrib, R.id.isha };
		for (int i = 0; i < ids.length; i++)
			assertEquals(time(today.get(Calendar.DAY_OF_MONTH), TIMES[i]),
					((TextView) daily.findViewById(ids[i])).getText().toString());

		// With an empty address only the date is shown, with no trailing newline.
		daily = open(R.id.today, "");
		assertEquals(date, ((TextView) daily.findViewById(R.id.day)).getText().toString());
	}

	@Test
	public void monthActivityShowsHeaderAndEveryDay() {
		Activity month = open(R.id.month, "");
		assertEquals(Arrays.asList("Date", "Fajr", "Sunrise", "Zuhr", "Asr", "Maghrib", "Isha"),
				StartApp.row((ListView) month.findViewById(R.id.monthlylistHeader), 0));
		ListView rows = (ListView) month.findViewById(R.id.monthlylistdetails);
		assertEquals(days, rows.getAdapter().getCount());
		for (int day = 1; day <= days; day++) {
			List<String> expected = new ArrayList<String>();
			// The month screen's date cell has no zero padding and no spaces, for example 7-March,
			// unlike the daily screen's dd-MMMM-yyyy.
			expected.add(day + "-" + monthName);
			for (String name : TIMES)
				expected.add(time(day, name));
			assertEquals(expected, StartApp.row(rows, day - 1));
		}
	}

	@Test
	public void ramadanActivityShowsSeharAndIftarShiftedByThreeMinutes() {
		Activity ramadan = open(R.id.ramadan, "");
		assertEquals(Arrays.asList("Ramadan", "Date", "Sehar", "Iftar"),
				StartApp.row((ListView) ramadan.findViewById(R.id.ramadanlistHeader), 0));
		ListView rows = (ListView) ramadan.findViewById(R.id.ramadanlistdetails);
		assertEquals(days, rows.getAdapter().getCount());
		DateTimeFormatter hm = DateTimeFormatter.ofPattern("H:mm");
		for (int day = 1; day <= days; day++) {
			List<String> row = StartApp.row(rows, day - 1);
			assertEquals("Day - " + day, row.get(0));
			assertEquals(day + " - " + monthName, row.get(1));
			// Sehar is fajr minus 3 minutes and iftar is maghrib plus 3, with no leading zero on
			// the hour; for example, 05:01 gives 4:58 and 18:58 gives 19:01.
			assertEquals(LocalTime.parse(time(day, "fajr")).minusMinutes(3).format(hm), row.get(2));
			assertEquals(LocalTime.parse(time(day, "maghrib")).plusMinutes(3).format(hm), row.get(3));
		}
	}

	// A stalled network: the API's address takes the connection and doesn't answer for 10 s.
	@Test
	public void screensOpenWhileTheReplyIsStalled() throws Exception {
		// The old port is kept so that it can be restored, since the other tests and StartApp need
		// the proxy to be startApi's server.
		String port = System.getProperty("http.proxyPort");
		// With a backlog of 50 the connection completes without accept ever being called, so a
		// client connects and then waits for a reply that never comes.
		ServerSocket stalled = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
		ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
		// Closing after 10 s ends the wait; if any screen's setup blocked that long, isClosed
		// would already be true when the assertion runs.
		timer.schedule(() -> {
			stalled.close();
			return null;
		}, 10, TimeUnit.SECONDS);
		try {
			Intent intent = new Intent().putExtra("iLati", LAT).putExtra("iLang", LNG)
					.putExtra("iAddress", "");
			for (Class<? extends Activity> screen : Arrays.asList(DailyView.class,
					MonthActivity.class, RamadanActivity.class)) {
				// setup runs create, start and resume, and each screen must return from them
				// without waiting for the download.
				Robolectric.buildActivity(screen, intent).setup();
				assertFalse(screen.getSimpleName() + " waited for the reply", stalled.isClosed());
			}
		} finally {
			// The proxy port is restored even when an assertion fails, so the tests after this one
			// still reach the local server.
			System.setProperty("http.proxyPort", port);
			timer.shutdownNow();
			stalled.close();
		}
	}

	@Test
	public void parseHHMMShiftsByThreeMinutesAcrossTheHour() {
		// The second argument picks the direction, as the cases show: 1 subtracts 3 minutes and 2
		// adds 3, borrowing or carrying across the hour, so 05:02 gives 4:59.
		assertEquals("4:57", RamadanActivity.parseHHMM("05:00", 1));
		assertEquals("4:59", RamadanActivity.parseHHMM("05:02", 1));
		assertEquals("5:00", RamadanActivity.parseHHMM("05:03", 1));
		assertEquals("19:01", RamadanActivity.parseHHMM("18:58", 2));
		assertEquals("18:23", RamadanActivity.parseHHMM("18:20", 2));
		// A bare "5" with no minutes gives null.
		assertNull(RamadanActivity.parseHHMM("5", 1));
	}

	@Test
	public void monthDomNamesEachDayDInOrderAndMissingChildIsEmpty() {
		XMLParser parser = new XMLParser();
		// The input is parsed from a string with no network, and it has no whitespace, so the
		// root's children are only the day elements.
		Document doc = parser.getDomElementMonth(
				"<r><d-1><fajr>05:10</fajr></d-1><d-2><fajr>05:11</fajr></d-2></r>");
		NodeList days = doc.getElementsByTagName("d");
		assertEquals(2, days.getLength());
		assertEquals("05:10", parser.getValue((Element) days.item(0), "fajr"));
		assertEquals("05:11", parser.getValue((Element) days.item(1), "fajr"));
		// The first day has no isha, so getValue gives the empty string rather than null.
		assertEquals("", parser.getValue((Element) days.item(0), "isha"));
	}
}
