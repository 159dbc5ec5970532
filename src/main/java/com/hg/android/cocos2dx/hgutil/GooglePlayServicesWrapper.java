package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.GamesClient;
import com.google.games.GameHelper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GooglePlayServicesWrapper implements IActivityLifecycleListener,
                                                  IActivityResultListener,
                                                  GameHelper.GameHelperListener
{
	private static GooglePlayServicesWrapper  instance = null;
	private static String TAG = "GooglePlayServices";
	
	private GameHelper game_helper = null;
	private List<GameHelper.GameHelperListener> listeners = new ArrayList<GameHelper.GameHelperListener>();
	private int handleErrorResultCode = 0;
	private int unusedResultCode = 0;

	private GooglePlayServicesWrapper()
	{
		
	}
	
	/**
	 * Checks the bundle for the usage of google play services
	 */
	private boolean checkIfAppIdExists(Bundle metaData, String identifier)
	{
		String appID = (metaData != null) ? metaData.getString(identifier) : null;
		
		if (appID == null || appID.equals(""))
			return false;
		
		return true;
	}
	
	/**
	 * disposes the google play services wrapper 
	 */
	private void dispose()
	{
		if (game_helper != null)
		{
			game_helper.onStop();
			game_helper = null;
		}
		
		PluginRegistry.unregisterActivityLifecycleListener(this);
		PluginRegistry.unregisterActivityResultListener(handleErrorResultCode);
		PluginRegistry.unregisterActivityResultListener(unusedResultCode);
		instance = null;
	}
	
	/**
	 * Gets (and creates) the GooglePlayServices singleton
	 *
	 * @return singleton instance
	 */
	public static GooglePlayServicesWrapper getInstance()
	{
		if (instance == null)
		{
			instance = new GooglePlayServicesWrapper();
			instance.init();
		}
		return instance;
	}
	
	/**
	 * Initializes the Wrapper.
	 * 
	 * It initializes the game and app state handling of google play services
	 */
	private void init()
	{
		Activity activity = Cocos2dxActivity.getInstance();
		int client_handling = 0;

		// checks for the presence of the meta values and thus if the client is used by the app
		try
		{
			// Meta-data is null when the manifest declares none; checkIfAppIdExists then finds no id.
			Bundle metaData = activity.getPackageManager()
									  .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
									  .metaData;
			if (checkIfAppIdExists(metaData,"com.google.android.gms.games.APP_ID"))
				client_handling |= GameHelper.CLIENT_GAMES;
			if (checkIfAppIdExists(metaData,"com.google.android.gms.appstate.APP_ID"))
				client_handling |= GameHelper.CLIENT_APPSTATE;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// we should not end up here
		}
		
		// register the plugin listeners 
		handleErrorResultCode = PluginRegistry.registerActivityResultListener(this);
		unusedResultCode = PluginRegistry.registerActivityResultListener(this);
		PluginRegistry.registerActivityLifecycleListener(this);
		
		game_helper = new GameHelper(activity, handleErrorResultCode, unusedResultCode);
		game_helper.setUnknownErrorMessage(activity.getString(com.google.android.gms.R.string.common_google_play_services_unknown_issue));
		game_helper.setup(this, client_handling);
		
		// Connects at once instead of waiting for the next activity start.
		game_helper.onStart(activity);
	}
	
	/**
	 * Attaches a client to the google play services wrapper and returns the GameHelper instance,
	 * or null if a requested client is not available
	 */
	public GameHelper attachClient(int clients, GameHelper.GameHelperListener listener)
	{
		// Each requested flag must have a matching client; one missing client fails the whole
		// attach and the listener is not registered.
		if ((clients & GameHelper.CLIENT_APPSTATE) != 0)
		{
			if (getAppStateClient() == null)
			{
				Log.e(TAG, "Cannot attach for appstate client.");
				return null;
			}
		}
		
		if ((clients & GameHelper.CLIENT_GAMES) != 0)
		{
			if (getGamesClient() == null)
			{
				Log.e(TAG, "Cannot attach for games client.");
				return null;
			}
		}
		
		if (game_helper.isSignedIn())
			listener.onSignInSucceeded();
		
		listeners.add(listener);
		
		return game_helper;
	}
	
	public void detachClient(GameHelper.GameHelperListener listener)
	{
		listeners.remove(listener);
		
		// Removing the last listener tears down the singleton; a listener that was never attached
		// can still trigger this when the list is empty.
		if (listeners.size() == 0)
			dispose();
	}
	
	/**
	 * Returns the appstateclient
	 */
	public AppStateClient getAppStateClient()
	{
		return game_helper != null ? game_helper.getAppStateClient() : null;
	}

	/**
	 * Returns the games client
	 */
	public GamesClient getGamesClient()
	{
		return game_helper != null ? game_helper.getGamesClient() : null;
	}

	/**
	 * Returns the activity result code for the error handling
	 */
	public int getHandleErrorResultCode()
	{
		return handleErrorResultCode;
	}
	
	public int getUnusedResultCode()
	{
		return unusedResultCode;
	}
	
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		if (game_helper != null)
			game_helper.onActivityResult(requestCode, responseCode, intent);
	}
	
	@Override
	public void onCreate()
	{
		
	}
	
	@Override
	public void onDestroy()
	{
		
	}
	
	@Override
	public void onPause()
	{
		
	}
	
	@Override
	public void onRestart()
	{
		
	}
	
	@Override
	public void onResume()
	{
		
	}
	
	@Override
	public void onSignInFailed()
	{
		// Listeners are notified in attach order; detaching from inside a callback would modify
		// the list while it is being iterated.
		for (GameHelper.GameHelperListener listener : listeners)
		{
			listener.onSignInFailed();
		}
	}
	
	@Override
	public void onSignInSucceeded()
	{
		for (GameHelper.GameHelperListener listener : listeners)
		{
			listener.onSignInSucceeded();
		}
	}
	
	@Override
	public void onStart()
	{
		if (game_helper != null)
			game_helper.onStart(Cocos2dxActivity.getInstance());
	}
	
	@Override
	public void onStop()
	{
		if (game_helper != null)
			game_helper.onStop();
	}
}
