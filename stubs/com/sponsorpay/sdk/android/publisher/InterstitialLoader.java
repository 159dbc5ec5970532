/*
 * Stand-in for the SponsorPay SDK (com.sponsorpay.sdk.android), an offer-wall service that is
 * not rebuilt here. Its server is kept in memory: a coin balance per application and user that
 * the stand-in offer wall credits, answered as the delta since the last request.
 */
package com.sponsorpay.sdk.android.publisher;

/**
 * Interstitials come from an ad server that is not here: it has none to give (a test may make
 * one available) and answers after responseSeconds.
 */
public class InterstitialLoader {

	public interface InterstitialLoadingStatusListener {
		void onWillShowInterstitial();
		void onNoInterstitialAvailable();
		void onInterstitialRequestError();
		void onInterstitialLoadingTimeOut();
	}

	public static boolean available = false;
	public static int responseSeconds = 0;
}
