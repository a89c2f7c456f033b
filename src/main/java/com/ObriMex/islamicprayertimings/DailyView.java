/*
 * Shows today's prayer times for the location passed in the launching intent, together with the
 * date and an optional address. onCreate reads the latitude, longitude and address extras into
 * static fields and builds the request URL. It downloads the reply on a worker thread. Back on the
 * main thread, it picks the element for today's day number and copies six prayer values into their
 * TextViews. A banner ad and an interstitial are requested in the same onCreate, and the
 * interstitial shows itself from its load callback. The action bar's home and settings items both
 * lead to HomeActivity.
 */
package com.ObriMex.islamicprayertimings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DailyView extends Activity {
	/**
	 * These are public and static, so they hold the location the most recent DailyView was started
	 * with; onCreate overwrites all three from the intent extras.
	 */
	public static String myLocationLatitude = "", myLocationLongitude = "",
			smyAddress = "";
	private String URL = "";
	private TextView txtview;
	static String KEY_ITEM = "d";
	/**
	 * Child tag names read from today's element, one for each TextView filled below.
	 */
	static final String Fajr = "fajr";
	static final String Sunrise = "sunrise";
	static final String Zuhr = "zuhr";
	static final String Asr = "asr";
	static final String Maghrib = "maghrib";
	static final String Isha = "isha";
	private InterstitialAd interstitial;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailyview);

		/** Get the extras from the intent */
		Intent intent = getIntent();
		myLocationLatitude = intent.getStringExtra("iLati");
		myLocationLongitude = intent.getStringExtra("iLang");
		smyAddress = intent.getStringExtra("iAddress");

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#1E7409")));

		final Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added to send January as mm=1.
		int mMonth = c.get(Calendar.MONTH) + 1;
		int mDay = c.get(Calendar.DAY_OF_MONTH);

		SimpleDateFormat df = new SimpleDateFormat("dd-MMMM-yyyy");
		String formattedDate = df.format(c.getTime());

		// Only the year and month are sent, with the device's offset from GMT in hours. Today's
		// entry is picked from the reply by day number below.
		URL = "http://api.xhanch.com/islamic-get-prayer-time.php?lng="
				+ myLocationLongitude + "&lat=" + myLocationLatitude + "&yy="
				+ mYear + "&mm=" + mMonth + "&gmt="
				+ c.getTimeZone().getOffset(c.getTimeInMillis()) / 3600000.0 + "&m=xml";

		// The worker thread and the UI runnable use this one parser in turn: first to download the
		// reply, then to parse it and read values.
		XMLParser parser = new XMLParser();
		// The download runs off the main thread, and the views are filled on it once it ends.
		new Thread(new Runnable() {
			public void run() {
				String xml = parser.getXmlFromUrl(URL); // getting XML
				runOnUiThread(new Runnable() {
					public void run() {
						txtview = (TextView) findViewById(R.id.day);
						txtview.setText("Available");
						if (xml == null) {
							txtview.setText("null");
						}

						Document doc = parser.getDomElement(xml); // getting DOM element

						// today's node is named "d-<day of month>"
						NodeList nl = doc.getElementsByTagName(KEY_ITEM + "-" + mDay);
						Element e = (Element) nl.item(0);

						txtview = (TextView) findViewById(R.id.day);
						// Putting the literal first means a null address takes the else branch
						// instead of throwing a NullPointerException.
						if ("".equals(smyAddress))
							txtview.setText(formattedDate);
						else
							txtview.setText(formattedDate + "\n" + smyAddress);

						txtview = (TextView) findViewById(R.id.fajr);
						txtview.setText(parser.getValue(e, Fajr));
						txtview = (TextView) findViewById(R.id.sunrise);
						txtview.setText(parser.getValue(e, Sunrise));
						txtview = (TextView) findViewById(R.id.zuhr);
						txtview.setText(parser.getValue(e, Zuhr));
						txtview = (TextView) findViewById(R.id.asr);
						txtview.setText(parser.getValue(e, Asr));
						txtview = (TextView) findViewById(R.id.maghrib);
						txtview.setText(parser.getValue(e, Maghrib));
						txtview = (TextView) findViewById(R.id.isha);
						txtview.setText(parser.getValue(e, Isha));
					}
				});
			}
		}).start();

		adView = (AdView) this.findViewById(R.id.adViewhome);
		// The emulator and the listed device are registered as test devices, so they receive test
		// ads.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
		adView.loadAd(adRequest);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest1 = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
		interstitial.loadAd(adRequest1);

		// The listener is attached after loadAd, and onAdLoaded shows the interstitial at once
		// through displayInterstitial.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

				displayInterstitial();
			}
		});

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
			// FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing HomeActivity in the
			// task, so Back does not return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.action_settings:
			// Settings opens HomeActivity with no flags, so it is added on top of this activity.
			Intent in = new Intent(this, HomeActivity.class);
			startActivity(in);
			break;
		default:
			break;
		}

		// Both handled cases still return the superclass result rather than true.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * isLoaded guards show(), so an interstitial that has not finished loading is never shown.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

}
