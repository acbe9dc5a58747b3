/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): not the real SDK.
 * A banner's place in the layout: an empty View; no ad is fetched or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	/**
	 * Does nothing, unlike the real AdView, which fetches and shows a banner.
	 */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
