/*
 * Routes interstitial calls from the game to provider backends kept in a static map keyed by
 * module identifier. init builds a backend from a class name by reflection, stores it and
 * initializes it. Later request, show and ready calls look it up by identifier, and dispose
 * removes it. Backends report events back through the fire methods, which pass them to native
 * code.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public class InterstitialManager
{
	/**
	 * Set by every init call, so the last module initialized decides the value for all modules.
	 */
	public static boolean	enableLogs	= false;

	public static final String TAG = "InterstitialManager";

	private static HashMap<String, InterstitialBackend>	backends	= new HashMap<String, InterstitialBackend>();

	/**
	 * Needs a public no-argument constructor and a class that implements InterstitialBackend. Any
	 * reflection failure is printed and yields null.
	 */
	private static InterstitialBackend createBackend(String javaClassName)
	{
		InterstitialBackend backend = null;
		try
		{
			Class<?> clazz = Class.forName(javaClassName);
			backend = (InterstitialBackend) clazz.newInstance();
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

	public static void dispose(String moduleIdentifier)
	{
		// Removing before disposing means later calls with this identifier find nothing and do
		// nothing.
		InterstitialBackend backend = backends.remove(moduleIdentifier);
		if (backend != null)
			backend.dispose();
	}
	
	public static void fireOnFailedToReceiveInterstitial( String moduleIdentifier, InterstitialTypes.InterstitialErrors errorcode )
	{
		// The native side receives the enum's ordinal, so the constant order is part of the
		// contract, e.g. INTERSTITIAL_ERROR_NO_FILL is sent as 3.
		jniFireOnFailedToReceiveInterstitial( moduleIdentifier, errorcode.ordinal() );
	}

	public static void fireOnInterstitialDismissed( String moduleIdentifier )
	{
		jniFireOnInterstitialDismissed( moduleIdentifier );
	}

	public static void fireOnInterstitialReceived( String moduleIdentifier )
	{
		jniFireOnInterstitialReceived( moduleIdentifier );
	}

	public static void fireOnLeaveApplication( String moduleIdentifier )
	{
		jniFireOnLeaveApplication( moduleIdentifier );
	}
	
	public static void fireOnPresentInterstitial( String moduleIdentifier )
	{
		jniFireOnPresentInterstitial( moduleIdentifier );
	}
	
	public static void fireOnRewardedInterstitialFinished( String moduleIdentifier, int amount )
	{
		jniFireOnRewardedInterstitialFinished( moduleIdentifier, amount );
	}

	public static void fireOnRewardedInterstitialReceived( String moduleIdentifier, int amount )
	{
		jniFireOnRewardedInterstitialReceived( moduleIdentifier, amount );
	}

	public static void init( String javaClassName, String moduleIdentifier, HashMap<String, String> parameterMap)
	{
		enableLogs = Utility.getBooleanProperty( InterstitialTypes.BACKEND_KEY_ENABLE_DEBUG_LOGS, parameterMap, true, false );

		InterstitialBackend backend = createBackend(javaClassName);

		// When the class could not be created nothing is registered, so the module's later calls
		// are silently ignored.
		if (backend != null)
		{
			// The backend is stored before its init runs, so callbacks fired during init can
			// already find it. A second init with the same identifier replaces the stored entry.
			backends.put(moduleIdentifier, backend);
			backend.init(moduleIdentifier, parameterMap);
		}
	}
	
	public static boolean isInterstitialReady(String moduleIdentifier)
	{
		// Unknown or disposed identifiers report not ready instead of failing.
		InterstitialBackend backend = backends.get(moduleIdentifier);
		if (backend != null)
			return backend.isInterstitialReady();
		else
			return false;
	}
	
	private native static void jniFireOnFailedToReceiveInterstitial( String moduleIdentifier, int errorcode );
	private native static void jniFireOnInterstitialDismissed( String moduleIdentifier );
	private native static void jniFireOnInterstitialReceived( String moduleIdentifier );
	private native static void jniFireOnLeaveApplication( String moduleIdentifier );
	private native static void jniFireOnPresentInterstitial( String moduleIdentifier );
	private native static void jniFireOnRewardedInterstitialFinished( String moduleIdentifier, int amount );
	private native static void jniFireOnRewardedInterstitialReceived( String moduleIdentifier, int amount );
	
	public static void requestInterstitial(String moduleIdentifier)
	{
		InterstitialBackend backend = backends.get(moduleIdentifier);
		if (backend != null)
			backend.requestInterstitial();
	}

	
	public static void showInterstitial(String moduleIdentifier)
	{
		InterstitialBackend backend = backends.get(moduleIdentifier);
		if (backend != null)
			backend.showInterstitial();
	}
}
