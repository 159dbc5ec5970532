/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), an analytics service
 * that is not rebuilt here: each call is written to the log under the tag "FlurryAgent".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static void log(String call) {
		Log.i(TAG, call);
	}

	public static void setLogEnabled(boolean enabled) {
		log("setLogEnabled " + enabled);
	}

	public static void setLogEvents(boolean logEvents) {
		log("setLogEvents " + logEvents);
	}

	public static void setLogLevel(int level) {
		log("setLogLevel " + level);
	}

	public static void setContinueSessionMillis(long millis) {
		log("setContinueSessionMillis " + millis);
	}

	/**
	 * Unlike Flurry, which reports uncaught exceptions when this is true, this stub installs no
	 * handler and only logs the flag.
	 */
	public static void setCaptureUncaughtExceptions(boolean capture) {
		log("setCaptureUncaughtExceptions " + capture);
	}

	public static void onStartSession(Context context, String apiKey) {
		log("onStartSession " + context.getClass().getSimpleName() + " " + apiKey);
	}

	public static void onEndSession(Context context) {
		log("onEndSession " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventName) {
		log("logEvent " + eventName);
	}

	public static void logEvent(String eventName, boolean timed) {
		log("logEvent " + eventName + " timed=" + timed);
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		log("logEvent " + eventName + " " + parameters);
	}

	public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
		log("logEvent " + eventName + " " + parameters + " timed=" + timed);
	}

	public static void endTimedEvent(String eventName) {
		log("endTimedEvent " + eventName);
	}
}
