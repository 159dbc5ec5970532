package com.hg.android.cocos2dx.hgutil;

import android.util.Log;

import java.util.HashMap;

/**
 * One instance exists per module identifier; it is created by reflection and needs a public
 * no-argument constructor. Subclasses call super.init first.
 */
public abstract class DialogBackend
{
	protected String moduleIdentifier;

	/**
	 * Subclasses call this first so that moduleIdentifier is set before their own setup.
	 */
	public void init(String moduleIdentifier, HashMap<String, String> parameterMap)
	{
		this.moduleIdentifier = moduleIdentifier;
		if (DialogManager.enableLogs)
			Log.d(DialogManager.TAG, "init " + getClass().getSimpleName() + " for " + moduleIdentifier);
	}

	public abstract void dispose(String moduleIdentifier);

	/**
	 * The type comes first here, the reverse of DialogManager.requestDialog.
	 */
	public abstract void requestDialog(int type, String moduleIdentifier);
}
