/*
 * onCreate must run first, since it builds the one static helper from the given activity; the
 * other calls do nothing until then and again after onDestroy.
 */
package com.hg.android.cocos2dx.hgext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.UiLifecycleHelper;

/**
 * Hands the activity lifecycle of the game's group to the Facebook session helper.
 */
public class CCFacebook {

	/**
	 * Holds the helper for the latest onCreate; a later onCreate replaces it.
	 */
	private static UiLifecycleHelper uiHelper;

	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		uiHelper = new UiLifecycleHelper(activity);
		uiHelper.onCreate(savedInstanceState);
	}

	public static void onDestroy() {
		if (uiHelper != null) {
			uiHelper.onDestroy();
			// Cleared so that later save-state or result calls are skipped.
			uiHelper = null;
		}
	}

	public static void onSaveInstanceState(Bundle outState) {
		if (uiHelper != null) {
			uiHelper.onSaveInstanceState(outState);
		}
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (uiHelper != null) {
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}
	}
}
