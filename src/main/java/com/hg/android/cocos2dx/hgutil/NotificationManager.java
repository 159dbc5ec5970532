/*
 * Routes notification calls to backends kept in a static map keyed by module identifier. init
 * builds a backend by reflection from a class name and registers it; queueNotification and
 * removeAllNotifications then look it up, and dispose drops it from the map and releases it.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public class NotificationManager {

	public static final String TAG = "NotificationManager";
	public static boolean enableLogs = false;

	private static HashMap<String, NotificationBackend> backends = new HashMap<String, NotificationBackend>();

	private static NotificationBackend createBackend(String className) {
		NotificationBackend backend = null;
		try {
			// Needs an accessible no-argument constructor; any listed failure prints a stack trace
			// and returns null, so init registers nothing.
			backend = (NotificationBackend) Class.forName(className).newInstance();
		}
		catch (InstantiationException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		catch (ClassCastException e) {
			e.printStackTrace();
		}
		return backend;
	}

	public static void dispose(String moduleIdentifier) {
		NotificationBackend backend = backends.remove(moduleIdentifier);
		if (backend != null) {
			backend.dispose();
		}
	}

	public static void init(String backendClassName, String moduleIdentifier, HashMap<String, String> parameters) {
		// enableLogs is shared by all modules, so each init call overwrites it; it defaults to
		// false.
		enableLogs = Utility.getBooleanProperty(NotificationTypes.BACKEND_KEY_ENABLE_DEBUG_LOGS, parameters, true, false);
		NotificationBackend backend = createBackend(backendClassName);
		if (backend != null) {
			// Replaces any backend already registered under the same identifier.
			backends.put(moduleIdentifier, backend);
			backend.init(moduleIdentifier, parameters);
		}
	}

	public static void queueNotification(String moduleIdentifier, int notificationId, String title,
			String details, String ticker, boolean useSound) {
		// Calls for an unknown or disposed identifier are silently ignored.
		NotificationBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.queueNotification(notificationId, title, details, ticker, useSound);
		}
	}

	public static void removeAllNotifications(String moduleIdentifier) {
		NotificationBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.removeAllNotifications();
		}
	}

}
