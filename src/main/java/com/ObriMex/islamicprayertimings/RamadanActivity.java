/*
 * Lists, for each day of the current month, a Sehar time taken from Fajr and an Iftar time taken
 * from Maghrib, both adjusted by parseHHMM. onCreate reads the location extras, requests the
 * month's times with the device's GMT offset, and fills a header row of four titles. A worker
 * thread downloads the reply. On the main thread, each day element becomes a map of day label,
 * date and the two adjusted times, and the maps are bound to the detail list. Ads and action-bar
 * navigation follow the same pattern as MonthActivity.
 */
package com.ObriMex.islamicprayertimings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RamadanActivity extends Activity {
	public static String myLocationLatitude = "10",
			myLocationLongitude = "20", smyAddress = "";
	private String URL = "";
	/**
	 * KEY_ITEM and sdate are the row keys for the day and date columns; the header uses KEY_ITEMt
	 * and sdatet, which hold the same strings.
	 */
	static String KEY_ITEM = "d", sdate = "Date", KEY_ITEMt = "d",
			sdatet = "Date";
	static final String Fajr = "fajr";
	static final String Maghrib = "maghrib";

	/**
	 * The header's keys for the two time columns are "Sehar" and "Iftar", while rows use "fajr"
	 * and "maghrib". Each adapter's from-array names its own keys, so the two sets need not match.
	 */
	static final String Fajrt = "Sehar";
	static final String Maghribt = "Iftar";
	private ListView list_month, list_head;
	HashMap<String, String> mapHeader;
	ArrayList<HashMap<String, String>> mylist_title;
	private InterstitialAd interstitial;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ramadan);

		/** Get the extras from the intent */
		Intent intent = getIntent();
		myLocationLatitude = intent.getStringExtra("iLati");
		myLocationLongitude = intent.getStringExtra("iLang");
		smyAddress = intent.getStringExtra("iAddress");

		final Calendar c = Calendar.getInstance();

		int mYear = c.get(Calendar.YEAR);
		// Zero-based Calendar.MONTH plus one, so January is sent as mm=1.
		int mMonth = c.get(Calendar.MONTH) + 1;

		SimpleDateFormat df = new SimpleDateFormat("MMMM");
		String formattedDate = df.format(c.getTime());

		// The offset is turned into hours before concatenation: a zone at GMT-5:00 gives -18000000
		// / 3600000.0 = -5.0.
		URL = "http://api.xhanch.com/islamic-get-prayer-time.php?lng="
				+ myLocationLongitude + "&lat=" + myLocationLatitude + "&yy="
				+ mYear + "&mm=" + mMonth + "&gmt="
				+ c.getTimeZone().getOffset(c.getTimeInMillis()) / 3600000.0 + "&m=xml";
		list_month = (ListView) findViewById(R.id.ramadanlistdetails);
		list_head = (ListView) findViewById(R.id.ramadanlistHeader);
		mylist_title = new ArrayList<HashMap<String, String>>();
		mapHeader = new HashMap<String, String>();
		mapHeader.put(KEY_ITEMt, "Ramadan");
		mapHeader.put(sdatet, "Date");
		mapHeader.put(Fajrt, "Sehar");
		mapHeader.put(Maghribt, "Iftar");
		mylist_title.add(mapHeader);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#1E7409")));

		// An exception while building the header adapter is swallowed, leaving the header list
		// unset.
		try {
			ListAdapter adapter_title = new SimpleAdapter(this, mylist_title,
					R.layout.headerramadanlist_item, new String[] { KEY_ITEMt,
							sdatet, Fajrt, Maghribt }, new int[] {
							R.id.rhtxtdayname, R.id.rhtxtdate, R.id.rhtxtfajr,
							R.id.rhtxtmaghrib });
			list_head.setAdapter(adapter_title);
		} catch (Exception e) {
		}

		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
		XMLParser parser = new XMLParser();
		// The download runs off the main thread, and the list is filled on it once it ends.
		new Thread(new Runnable() {
			public void run() {
				String xml = parser.getXmlFromUrl(URL); // getting XML
				runOnUiThread(new Runnable() {
					public void run() {
						Document doc = parser.getDomElementMonth(xml); // getting DOM element
						NodeList nl = doc.getElementsByTagName(KEY_ITEM);
						// looping through all day nodes
						for (int i = 0; i < nl.getLength(); i++) {
							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();
							Element e = (Element) nl.item(i);
							// adding each child node to HashMap key => value
							map.put(KEY_ITEM, "Day - " + parser.getValue(e, KEY_ITEM)
									+ (i + 1));
							// Row i is day i + 1 of the month, so row 0 reads "1 - March".
							map.put(sdate, (i + 1) + " - " + formattedDate);

							// Fajr is passed as type 1 and Maghrib as type 2; a null from
							// parseHHMM becomes the text "null" through the + "" concatenation.
							map.put(Fajr, parseHHMM(parser.getValue(e, Fajr), 1) + "");
							map.put(Maghrib, parseHHMM(parser.getValue(e, Maghrib), 2) + "");
							// adding HashList to ArrayList
							menuItems.add(map);
						}

						// Adding menuItems to ListView
						ListAdapter adapter = new SimpleAdapter(RamadanActivity.this, menuItems,
								R.layout.ramadanlist_item, new String[] { KEY_ITEM, sdate,
										Fajr, Maghrib }, new int[] { R.id.rtxtdayname,
										R.id.rtxtdate, R.id.rtxtfajr, R.id.rtxtmaghrib });

						// The adapter is set once after the loop, so an empty node list shows an
						// empty list.
						list_month.setAdapter(adapter);
					}
				});
			}
		}).start();

		adView = (AdView) findViewById(R.id.adViewRamadan);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
		adView.loadAd(adRequest);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		AdRequest adRequest1 = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest1);

		// Set the adListener
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

				displayInterstitial();
			}
		});
	}

	/**
	 * Called from onAdLoaded; isLoaded keeps show() from running before a load has finished.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go home
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.action_settings:
			Intent in = new Intent(this, HomeActivity.class);
			startActivity(in);
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	// Shifts an "HH:MM" time by 3 minutes: earlier for type 1, later otherwise
	public static String parseHHMM(String time, int type) {
		// Time is used only to hold the hour and minute fields; nothing else of it is read.
		Time t = new Time();
		try {
			// The hour is the first two characters and the minutes are everything from index 3, so
			// "05:30" splits into "05" and "30". A shorter string, null or non-digits throws, and
			// the catch returns null.
			String hours = time.substring(0, 2);
			String minutes = time.substring(3);

			if (type == 1) {
				// An hour is borrowed when the minutes would go below zero: "05:00" gives 4:57 and
				// "05:02" gives 4:59, while "05:30" gives 5:27.
				if (Integer.parseInt(minutes) == 0) {
					t.hour = Integer.parseInt(hours) - 1;
					t.minute = 60 - 3;
				} else if (Integer.parseInt(minutes) < 3) {
					t.hour = Integer.parseInt(hours) - 1;
					t.minute = (60 + Integer.parseInt(minutes)) - 3;
				} else {
					t.hour = Integer.parseInt(hours);
					t.minute = Integer.parseInt(minutes) - 3;
				}

			} else {
				// The minutes carry into the next hour at 57 or more: "18:58" gives 19:01, while
				// "18:30" gives 18:33.
				if (Integer.parseInt(minutes) >= 57) {
					t.hour = Integer.parseInt(hours) + 1;
					t.minute = (Integer.parseInt(minutes) + 3) - 60;
				} else {
					t.hour = Integer.parseInt(hours);
					t.minute = Integer.parseInt(minutes) + 3;
				}

			}

			String stTime = "";
			// Minutes are padded to two digits but hours are not, so 4 hours 7 minutes prints as
			// "4:07".
			if (t.minute < 10) {
				stTime = t.hour + ":0" + t.minute;
			} else {
				stTime = t.hour + ":" + t.minute;
			}
			return stTime;
		} catch (Exception ex) {
			return null;
		}
	}

}
