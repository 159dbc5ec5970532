package com.hg.android.cocos2dx.hgutil;

/**
 * Receives the game activity's lifecycle calls through the PluginRegistry.
 */
public interface IActivityLifecycleListener {
	/**
	 * Called through PluginRegistry, which the activity calls after its own super call.
	 */
	public void onCreate();
	public void onDestroy();
	public void onPause();
	public void onRestart();
	public void onResume();
	public void onStart();
	public void onStop();
}
