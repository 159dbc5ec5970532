package com.hg.android.cocos2dx.hgutil;

import android.content.Intent;

/**
 * Receives the result of an activity started with a request code from the PluginRegistry.
 */
public interface IActivityResultListener {
	/**
	 * data can be null, as Android allows for a finished activity.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
