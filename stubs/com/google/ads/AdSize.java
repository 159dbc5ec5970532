/*
 * Stand-in for the AdMob SDK (com.google.ads), an ad service that is not rebuilt here: with no
 * ad network a load answers NO_FILL through the listener on the main thread, unless a test lets
 * the network fill (AdRequest.networkFills).
 */
package com.google.ads;

/** A banner size in dp. */
public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
