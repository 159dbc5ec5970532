package com.hg.android.cocos2dx.hgutil;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static registry that forwards Activity callbacks to plugins; all calls are expected on the
 * thread that delivers those callbacks, as the collections are unsynchronized.
 */
public class PluginRegistry {

	/**
	 * registry for handlers to receive activity's onActivityResult callbacks
	 */
	private static HashMap<Integer, IActivityResultListener> activityResultListeners = new HashMap<Integer, IActivityResultListener>();
	private static ArrayList<IActivityLifecycleListener> activityLifecycleListeners = new ArrayList<IActivityLifecycleListener>();
	private static ArrayList<IBackkeyListener> backKeyListeners = new ArrayList<IBackkeyListener>();

	private static int activityResultCode = 1000;

	/**
	 * <p>distributes an onActivityResult call among the plugins save in the registry</p>
	 * <p>this must be called in the <code>onActivityResult(int, int, Intent)</code> method of an <code>Activity</code>
	 * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
	 * @param resultCode The integer result code returned by the child activity through its setResult().
	 * @param data An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
	 * @see Activity#onActivityResult(int, int, Intent)
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the listener registered under exactly this request code is called; codes not issued
		// by registerActivityResultListener are ignored.
		IActivityResultListener resultHandler = activityResultListeners.get(requestCode);
		if (resultHandler != null) {
			resultHandler.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * <p>distributes the back key press among the plugins save in the registry</p>
	 * <p>this must be called in the <code>onBackPressed()</code> method of an <code>Activity</code>
	 * @return true if any registered listener handled the back key press
	 */
	public static boolean onBackClicked() {
		// The listeners are copied first, so one added during dispatch is not called this round,
		// and one removed during dispatch does not shift the others.
		ArrayList<IBackkeyListener> listeners = new ArrayList<IBackkeyListener>(backKeyListeners);
		int size = listeners.size();
		boolean result = false;
		for (int i = 0; i < size; i++) {
			// Every listener is notified even after one has handled the key, so several plugins
			// may react to one press.
			if (listeners.get(i).onBackPressed()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Lifecycle events go to listeners in registration order.
	 */
	public static void onCreate() {
		ArrayList<IActivityLifecycleListener> listeners = new ArrayList<IActivityLifecycleListener>(activityLifecycleListeners);
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			listeners.get(i).onCreate();
		}
	}

	public static void onDestroy() {
		ArrayList<IActivityLifecycleListener> listeners = new ArrayList<IActivityLifecycleListener>(activityLifecycleListeners);
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			listeners.get(i).onDestroy();
		}
	}

	public static void onPause() {
		ArrayList<IActivityLifecycleListener> listeners = new ArrayList<IActivityLifecycleListener>(activityLifecycleListeners);
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			listeners.get(i).onPause();
		}
	}

	public static void onRestart() {
		ArrayList<IActivityLifecycleListener> listeners = new ArrayList<IActivityLifecycleListener>(activityLifecycleListeners);
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			listeners.get(i).onRestart();
		}
	}

	public static void onResume() {
		ArrayList<IActivityLifecycleListener> listeners = new ArrayList<IActivityLifecycleListener>(activityLifecycleListeners);
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			listeners.get(i).onResume();
		}
	}

	public static void onStart() {
		ArrayList<IActivityLifecycleListener> listeners = new ArrayList<IActivityLifecycleListener>(activityLifecycleListeners);
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			listeners.get(i).onStart();
		}
	}

	public static void onStop() {
		ArrayList<IActivityLifecycleListener> listeners = new ArrayList<IActivityLifecycleListener>(activityLifecycleListeners);
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			listeners.get(i).onStop();
		}
	}

	/**
	 * registers an <code>IActivityLifecycleListener</code> to receive lifecycle events
	 * 
	 * @param listener
	 */
	public static void registerActivityLifecycleListener(IActivityLifecycleListener listener) {
		// check if already registered -> do not add again
		if (!activityLifecycleListeners.contains(listener)) {
			activityLifecycleListeners.add(listener);
		}
	}

	/**
	 * registers an <code>IActivityResultListener</code> to receive onActivityResult callbacks<br>
	 * use the returned request code in startActivityForResult to identify the request<br>
	 * a request code 0 is returned on an error
	 * 
	 * @param listener
	 * @return a request code to use in startActivityForResult
	 */
	public static int registerActivityResultListener(IActivityResultListener listener) {
		// Codes start at 1000 and only ever increase, so a code is never reused even after
		// unregistering; 0 signals a null listener.
		if (listener != null) {
			activityResultListeners.put(activityResultCode, listener);
			activityResultCode++;
			// Returns the code just stored, e.g. the first registration stores and returns 1000
			// while the counter moves on to 1001.
			return activityResultCode - 1;
		}
		else {
			return 0;
		}
	}

	/**
	 * registers an <code>IBackkeyListener</code> to receive backkey callbacks
	 * 
	 * @param listener
	 */
	public static void registerBackkeyListener(IBackkeyListener listener) {
		// Duplicate registrations are ignored so a listener is not called twice per press.
		if (!backKeyListeners.contains(listener)) {
			backKeyListeners.add(listener);
		}
	}

	/**
	 * unregisters an <code>IActivityLifecycleListener</code> from the registry
	 * 
	 * @param listener
	 */
	public static void unregisterActivityLifecycleListener(IActivityLifecycleListener listener) {
		activityLifecycleListeners.remove(listener);
	}

	/**
	 * unregisters an <code>IActivityResultListener</code> from the registry
	 * 
	 * @param requestCode
	 */
	public static void unregisterActivityResultListener(int requestCode) {
		// Keyed by request code, so unregistering needs the code returned at registration rather
		// than the listener.
		activityResultListeners.remove(requestCode);
	}

	public static void unregisterBackkeyListener(IBackkeyListener listener) {
		backKeyListeners.remove(listener);
	}

}
