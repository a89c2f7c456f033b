/*
 * Each of the three buttons is wired once in onCreate, but its listener reads the latitude,
 * longitude and address fields only at the moment of the tap, so it sends whatever they hold then
 * as string extras named iLati, iLang and iAddress to that button's screen.
 */
package com.ObriMex.islamicprayertimings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * The start: takes a location and opens today's, the month's or Ramadan's times for it.
 */
public class HomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before opens runs, because findViewById looks the buttons up in
		// it and would give null otherwise, failing at setOnClickListener.
		setContentView(R.layout.activity_home);
		opens(R.id.today, DailyView.class);
		opens(R.id.month, MonthActivity.class);
		opens(R.id.ramadan, RamadanActivity.class);
	}

	// The button starts the screen with the typed location as its extras.
	private void opens(int button, final Class<?> screen) {
		findViewById(button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, screen);
				intent.putExtra("iLati", typed(R.id.latitude));
				intent.putExtra("iLang", typed(R.id.longitude));
				intent.putExtra("iAddress", typed(R.id.address));
				startActivity(intent);
			}
		});
	}

	private String typed(int field) {
		// An empty field gives an empty string, which is passed on as it is.
		return ((EditText) findViewById(field)).getText().toString();
	}
}
