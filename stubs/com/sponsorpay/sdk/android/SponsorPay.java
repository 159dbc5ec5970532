/*
 * Stand-in for the SponsorPay SDK (com.sponsorpay.sdk.android), an offer-wall service that is
 * not rebuilt here. Its server is kept in memory: a coin balance per application and user that
 * the stand-in offer wall credits, answered as the delta since the last request.
 */
package com.sponsorpay.sdk.android;

import android.content.Context;

import com.sponsorpay.sdk.android.utils.SponsorPayLogger;

import java.util.HashMap;

public class SponsorPay {

	/** What a credentials token stands for. */
	public static class Credentials {
		public final String appId;
		public final String userId;
		public final String securityToken;

		Credentials(String appId, String userId, String securityToken) {
			this.appId = appId;
			this.userId = userId;
			this.securityToken = securityToken;
		}
	}

	private static final HashMap<String, Credentials> started = new HashMap<String, Credentials>();

	/** Starts the SDK for an application and user; the token names them in later calls. */
	public static String start(String appId, String userId, String securityToken, Context context) {
		String token = appId + "/" + userId;
		started.put(token, new Credentials(appId, userId, securityToken));
		SponsorPayLogger.i("started " + token);
		return token;
	}

	public static Credentials getCredentials(String token) {
		return started.get(token);
	}
}
