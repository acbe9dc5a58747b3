/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): not the real SDK.
 * No ad is fetched or shown: a loaded request makes it loaded, and showing it uses the load up.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private volatile boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		// Loaded at once, unlike the real ad, which loads asynchronously and stays unloaded until
		// an ad arrives.
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
	}
}
