/*
 * Stand-in for the Facebook SDK's session helper (com.facebook.UiLifecycleHelper), a sign-in
 * service that is not rebuilt here. It follows the activity's lifecycle and keeps whether a
 * session was opened across a saved instance state; it starts no sign-in dialog itself.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private static final String SAVED_SESSION = "com.facebook.UiLifecycleHelper.session";
	// request code of the sign-in dialog
	private static final int AUTHORIZE_ACTIVITY_CODE = 0xface;

	private boolean sessionOpen;

	public UiLifecycleHelper(Activity activity) {
	}

	public void onCreate(Bundle savedInstanceState) {
		sessionOpen = savedInstanceState != null && savedInstanceState.getBoolean(SAVED_SESSION);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(SAVED_SESSION, sessionOpen);
	}

	/** A sign-in dialog that went through opens the session. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == AUTHORIZE_ACTIVITY_CODE) {
			sessionOpen = resultCode == Activity.RESULT_OK;
		}
	}

	public void onDestroy() {
		sessionOpen = false;
	}
}
