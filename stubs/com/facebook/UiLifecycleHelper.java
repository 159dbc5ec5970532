/*
 * Stand-in for the Facebook SDK's session helper (com.facebook.UiLifecycleHelper), a sign-in
 * service that is not rebuilt here. It follows the activity's lifecycle and keeps whether a
 * session was opened across a saved instance state; no sign-in ever happens.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private static final String SAVED_SESSION = "com.facebook.UiLifecycleHelper.session";

	private boolean sessionOpen;

	public UiLifecycleHelper(Activity activity) {
	}

	public void onCreate(Bundle savedInstanceState) {
		sessionOpen = savedInstanceState != null && savedInstanceState.getBoolean(SAVED_SESSION);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(SAVED_SESSION, sessionOpen);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// no sign-in dialog is ever started, so no result belongs to a session
	}

	public void onDestroy() {
		sessionOpen = false;
	}
}
