// Stand-in for the ad service: no network and no ad, only the members that the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
