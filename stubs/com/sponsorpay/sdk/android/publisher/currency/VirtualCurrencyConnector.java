/*
 * Stand-in for the SponsorPay SDK (com.sponsorpay.sdk.android), an offer-wall service that is
 * not rebuilt here. Its server is kept in memory: a coin balance per application and user that
 * the stand-in offer wall credits, answered as the delta since the last request.
 */
package com.sponsorpay.sdk.android.publisher.currency;

public class VirtualCurrencyConnector {

	private static boolean showToast = true;

	/** Whether a toast tells the user of coins earned. */
	public static void shouldShowToastNotification(boolean show) {
		showToast = show;
	}

	public static boolean shouldShowToastNotification() {
		return showToast;
	}
}
