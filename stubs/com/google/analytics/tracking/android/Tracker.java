/*
 * Stand-in for Google Analytics for Android, v2 API (com.google.analytics.tracking.android), an
 * analytics service that is not rebuilt here: each hit is written to the log under the tag
 * "GoogleAnalytics" instead of being sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	private void hit(String hit) {
		// Logged only; the library queues hits and dispatches them.
		Log.i(GoogleAnalytics.TAG, trackingId + " " + hit);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		hit("event " + category + " " + action + " " + label + " " + value);
	}

	public void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
		hit("timing " + category + " " + intervalInMilliseconds + " " + name + " " + label);
	}

	public void sendView(String appScreen) {
		hit("view " + appScreen);
	}
}
