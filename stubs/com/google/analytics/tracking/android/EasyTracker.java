/*
 * Stand-in for Google Analytics for Android, v2 API (com.google.analytics.tracking.android), an
 * analytics service that is not rebuilt here: each hit is written to the log under the tag
 * "GoogleAnalytics" instead of being sent.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {

	private static EasyTracker instance;

	public static EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStop(Activity activity) {
		Log.i(GoogleAnalytics.TAG, "activityStop " + activity.getClass().getSimpleName());
	}
}
