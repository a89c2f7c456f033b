/*
 * Lists prayer times for every day of the current month in a table below a one-row header.
 * onCreate takes the location from intent extras, builds the month request with the device's GMT
 * offset, and fills the header list straight away from a map of column titles. A worker thread
 * downloads the reply. Back on the main thread, each day element becomes a map keyed like the
 * header, and the maps are bound to the detail list through a SimpleAdapter. Ads and action-bar
 * navigation work as in DailyView.
 */
package com.ObriMex.islamicprayertimings;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

public class MonthActivity extends ListActivity {
	/**
	 * The defaults are replaced in onCreate by the intent extras before the URL is built.
	 */
	public static String myLocationLatitude = "10",
			myLocationLongitude = "20", smyAddress = "";
	private String URL = "";
	/**
	 * KEY_ITEM is both the tag of each day element and the map key for the date column. KEY_ITEMt
	 * and the t-suffixed constants hold the same strings, so header and rows share column keys.
	 */
	static String KEY_ITEM = "d", KEY_ITEMt = "d";
	static final String Fajr = "fajr";
	static final String Sunrise = "sunrise";
	static final String Zuhr = "zuhr";
	static final String Asr = "asr";
	static final String Maghrib = "maghrib";
	static final String Isha = "isha";

	static final String Fajrt = "fajr";
	static final String Sunriset = "sunrise";
	static final String Zuhrt = "zuhr";
	static final String Asrt = "asr";
	static final String Maghribt = "maghrib";
	static final String Ishat = "isha";
	/**
	 * list_head shows only the title row and list_month the days, as two separate ListViews.
	 */
	private ListView list_month, list_head;
	HashMap<String, String> mapHeader;
	ArrayList<HashMap<String, String>> mylist_title;
	private InterstitialAd interstitial;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month);
		/** Get the extras from the intent */
        Intent intent = getIntent();
        myLocationLatitude = intent.getStringExtra("iLati");
        myLocationLongitude = intent.getStringExtra("iLang");
        smyAddress = intent.getStringExtra("iAddress");
		
		
final Calendar c = Calendar.getInstance();
		
		int mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March (2) is sent as mm=3.
		int mMonth = c.get(Calendar.MONTH) + 1;

		// The full month name in the default locale, used in each row's date label, e.g. "March".
		SimpleDateFormat df = new SimpleDateFormat("MMMM");
		String formattedDate = df.format(c.getTime());
		
		// Division binds tighter than concatenation, so the offset in milliseconds is turned into
		// hours first: 19800000 / 3600000.0 gives 5.5 for a zone at GMT+5:30.
		URL = "http://api.xhanch.com/islamic-get-prayer-time.php?lng=" +myLocationLongitude+ "&lat=" +myLocationLatitude+ "&yy="+mYear+"&mm="+mMonth+"&gmt="
				+c.getTimeZone().getOffset(c.getTimeInMillis()) / 3600000.0+"&m=xml";
		list_month = (ListView) findViewById(R.id.monthlylistdetails);
		list_head = (ListView) findViewById(R.id.monthlylistHeader);

		mylist_title = new ArrayList<HashMap<String, String>>();
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1E7409")));
		
		mapHeader = new HashMap<String, String>();
		mapHeader.put(KEY_ITEMt, "Date");
		mapHeader.put(Fajrt, "Fajr");
		mapHeader.put(Sunriset, "Sunrise");
		mapHeader.put(Zuhrt, "Zuhr");
		mapHeader.put(Asrt, "Asr");
		mapHeader.put(Maghribt, "Maghrib");
		mapHeader.put(Ishat, "Isha");
		mylist_title.add(mapHeader);

		try {
			// SimpleAdapter binds each key in the from-array to the view id at the same position,
			// so both arrays must stay in the same order. Any exception here is swallowed and
			// leaves the header unset.
			ListAdapter adapter_title = new SimpleAdapter(this, mylist_title,
					R.layout.headerlist_item, new String[] { KEY_ITEMt, Fajrt,
							Sunriset, Zuhrt, Asrt, Maghribt, Ishat },
					new int[] { R.id.txdayname, R.id.txfajr, R.id.txsunrise,
							R.id.txzuhr, R.id.txasr, R.id.txmaghrib,
							R.id.txisha });
			list_head.setAdapter(adapter_title);
		} catch (Exception e) {
		}

		// Created on the main thread but filled only inside the UI runnable, after the download
		// ends.
		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
		XMLParser parser = new XMLParser();
		// The download runs off the main thread, and the list is filled on it once it ends.
		new Thread(new Runnable() {
			public void run() {
				String xml = parser.getXmlFromUrl(URL); // getting XML
				runOnUiThread(new Runnable() {
					public void run() {
						// Unlike DailyView, this uses getDomElementMonth and collects every
						// element tagged "d".
						Document doc = parser.getDomElementMonth(xml); // getting DOM element
						NodeList nl = doc.getElementsByTagName(KEY_ITEM);
						// looping through all day nodes
						for (int i = 0; i < nl.getLength(); i++) {
							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();
							Element e = (Element) nl.item(i);
							// adding each child node to HashMap key => value
							map.put(KEY_ITEM, (i + 1) + "-" + formattedDate);
							map.put(Fajr, parser.getValue(e, Fajr));
							map.put(Sunrise, parser.getValue(e, Sunrise));
							map.put(Zuhr, parser.getValue(e, Zuhr));
							map.put(Asr, parser.getValue(e, Asr));
							map.put(Maghrib, parser.getValue(e, Maghrib));
							map.put(Isha, parser.getValue(e, Isha));

							// adding HashList to ArrayList
							menuItems.add(map);
						}

						// Adding menuItems to ListView
						ListAdapter adapter = new SimpleAdapter(MonthActivity.this, menuItems,
								R.layout.list_item, new String[] { KEY_ITEM, Fajr, Sunrise,
										Zuhr, Asr, Maghrib, Isha }, new int[] {
										R.id.txtdayname, R.id.txtfajr, R.id.txtsunrise,
										R.id.txtzuhr, R.id.txtasr, R.id.txtmaghrib, R.id.txtisha });

						// The adapter is set once, after all rows are built, so the list appears
						// in one step.
						list_month.setAdapter(adapter);
					}
				});
			}
		}).start();
		
		adView = (AdView) this.findViewById(R.id.adViewmonthhome);
	    // The banner and interstitial requests both list the emulator and one device as test
	    // devices.
	    AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
	    .build();
	    adView.loadAd(adRequest);
	    
	    interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    AdRequest adRequest1 = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
		.build();
	    interstitial.loadAd(adRequest1);
	    
	    // The interstitial is shown from onAdLoaded, as soon as it finishes loading.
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
	 // CLEAR_TOP clears the activities above an existing HomeActivity in the task.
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
	 
	 // The superclass result is returned even for the two handled items.
	 return super.onOptionsItemSelected(item);
	}
	public void displayInterstitial() {
	 // show() is only called once isLoaded reports a finished load.
	 if (interstitial.isLoaded()) {
	 interstitial.show();
	 }
	}

}
