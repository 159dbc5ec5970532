/*
 * Stand-in for the SponsorPay SDK (com.sponsorpay.sdk.android), an offer-wall service that is
 * not rebuilt here. Its server is kept in memory: a coin balance per application and user that
 * the stand-in offer wall credits, answered as the delta since the last request.
 */
package com.sponsorpay.sdk.android.advertiser;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/** Reports the installation of an application once per device. */
public class SponsorPayAdvertiser {

	public static void register(Context context, String appId) {
		SharedPreferences prefs = context.getSharedPreferences("SponsorPayAdvertiser", Context.MODE_PRIVATE);
		if (!prefs.getBoolean("installed." + appId, false)) {
			prefs.edit().putBoolean("installed." + appId, true).commit();
			Log.i("SponsorPay", "install reported for " + appId);
		}
	}
}
