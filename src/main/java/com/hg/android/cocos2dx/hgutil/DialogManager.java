/*
 * Creates a dialog backend by reflection on each init, stores it under the module identifier, and
 * forwards dialog requests to it. Button clicks go back to native code through
 * fireOnDialogButtonClicked. Unlike the billing registry, no backend instance is shared between
 * modules. A second init for the same module replaces the stored backend without disposing the
 * earlier one.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * Static registry of dialog backends keyed by module identifier; calls for an unknown module are
 * silently ignored.
 */
public class DialogManager
{
	/**
	 * Overwritten by each init, so the module initialized last decides logging.
	 */
	public static boolean enableLogs = false;

	public static final String TAG = "DialogManager";

	public static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "dialogmanager.debug.logs";

	private static HashMap<String, DialogBackend> backends = new HashMap<String, DialogBackend>();

	/**
	 * Returns null after printing the stack trace on any reflection or cast failure; init then
	 * registers nothing.
	 */
	private static DialogBackend createBackend(String javaClassName)
	{
		DialogBackend backend = null;
		try
		{
			backend = (DialogBackend) Class.forName(javaClassName).newInstance();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (ClassCastException e)
		{
			e.printStackTrace();
		}
		return backend;
	}

	public static void init(String javaClassName, String moduleIdentifier, HashMap<String, String> parameterMap)
	{
		enableLogs = Utility.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, parameterMap, true, false);

		DialogBackend backend = createBackend(javaClassName);
		if (backend != null)
		{
			backends.put(moduleIdentifier, backend);
			backend.init(moduleIdentifier, parameterMap);
		}
	}

	public static void dispose(String moduleIdentifier)
	{
		DialogBackend backend = backends.remove(moduleIdentifier);
		if (backend != null)
			backend.dispose(moduleIdentifier);
	}

	public static void requestDialog(String moduleIdentifier, int type)
	{
		DialogBackend backend = backends.get(moduleIdentifier);
		if (backend != null)
			backend.requestDialog(type, moduleIdentifier);
	}

	public static void fireOnDialogButtonClicked(String moduleIdentifier, int button)
	{
		jniFireOnDialogButtonClicked(moduleIdentifier, button);
	}

	private native static void jniFireOnDialogButtonClicked(String moduleIdentifier, int button);
}
