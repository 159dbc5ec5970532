/*
 * Stand-in for the AdMob SDK (com.google.ads), an ad service that is not rebuilt here: with no
 * ad network a load answers NO_FILL through the listener on the main thread, unless a test lets
 * the network fill (AdRequest.networkFills).
 */
package com.google.ads;

public interface AdListener {
	public void onReceiveAd(Ad ad);
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
	public void onPresentScreen(Ad ad);
	public void onDismissScreen(Ad ad);
	public void onLeaveApplication(Ad ad);
}
