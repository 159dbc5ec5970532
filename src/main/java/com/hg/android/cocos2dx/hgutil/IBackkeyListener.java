package com.hg.android.cocos2dx.hgutil;

/**
 * Receives the back key through the PluginRegistry; returns true when it handled it.
 */
public interface IBackkeyListener {
	/**
	 * Return false to leave the key to the next handler or to the default back action.
	 */
	public boolean onBackPressed();
}
