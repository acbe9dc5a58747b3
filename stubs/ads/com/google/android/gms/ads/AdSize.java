/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): not the real SDK.
 * The banner's size in dp.
 */
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Height only, unlike the real BANNER, which is 320 by 50 dp.
	 */
	public static final AdSize BANNER = new AdSize(50);

	private final int height;

	private AdSize(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
