/*
 * Shows an info dialog whose title, message, button labels and policy link are read once in init
 * from the module's parameter map. requestDialog builds the dialog on the UI thread and wires each
 * button to a handler. Each handler reports a button index to DialogManager for this module. The
 * back button and cancelling both report 1. The policy button reports 0 and then opens the cached
 * policy URL in a viewer activity. init must run before requestDialog, or the fields are still
 * null.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DialogBackendInfoDialog extends DialogBackend
{
	private static final String BACKEND_KEY_TITLE       = "info.title";
	private static final String BACKEND_KEY_MESSAGE     = "info.message";
	private static final String BACKEND_KEY_POLICY_URL    = "info.policy.url";
	private static final String BACKEND_KEY_POLICY_BUTTON = "info.policy.button";
	private static final String BACKEND_KEY_BACK_BUTTON   = "info.back.button";

	private String dialogTitle;
	private String dialogMessage;
	private String dialogBackButton;
	private String dialogPolicyButton;
	private Uri policyURL;
	
	/**
	 * Shared by the back button and by cancelling (e.g. the device back key), so both count as
	 * button 1.
	 */
	private void onBackClicked(final String moduleIdentifier)
	{
		DialogManager.fireOnDialogButtonClicked(moduleIdentifier, 1);
	}
	
	/**
	 * The click is reported before the viewer is launched, so the listener hears of it even if no
	 * activity can handle the URL.
	 */
	private void onPolicyClicked(final String moduleIdentifier)
	{
		DialogManager.fireOnDialogButtonClicked(moduleIdentifier, 0);
		  
		Intent browser_intent = new Intent( Intent.ACTION_VIEW, policyURL );
		try {
			Cocos2dxActivity.getContext().startActivity( browser_intent );
		} catch (ActivityNotFoundException e) {
			// No browser, or no policy URL: there is nothing to open
		}
	}
	
	@Override
	public void dispose(String moduleIdentifier)
	{					
	}
	
	@Override
	public void init(String moduleIdentifier, HashMap<String, String> parameterMap)
	{
		super.init(moduleIdentifier, parameterMap);
		
		// cache some strings 
		dialogTitle	        = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_TITLE,        parameterMap, true, "");
		dialogMessage       = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_MESSAGE,      parameterMap, true, "");
		dialogBackButton    = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_BACK_BUTTON,  parameterMap, true, "");
		dialogPolicyButton  = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_POLICY_BUTTON,parameterMap, true, "");
		// Each key is prefixed with the module identifier, e.g. for identifier "m" the URL is read
		// from "m.info.policy.url".
		policyURL           = Uri.parse( Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_POLICY_URL,parameterMap, true, ""));	
	}
	
	@Override
	public void requestDialog(int type, final String moduleIdentifier)
	{	
		Activity activity = Cocos2dxActivity.getInstance();
		
		// Android dialogs must be built and shown on the UI thread, while this may be called from
		// another thread.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getContext());
				builder.setTitle       ( dialogTitle );
				builder.setMessage     ( dialogMessage );
				// The back label goes on the positive button and the policy label on the negative
				// one, so their on-screen places follow the platform's button order.
				builder.setPositiveButton(dialogBackButton, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						onBackClicked(moduleIdentifier);
					}
				});
				builder.setNegativeButton(dialogPolicyButton, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						onPolicyClicked(moduleIdentifier);
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						onBackClicked(moduleIdentifier);
					}
				});
				builder.create();
			    builder.show();
			}
		});
	}
}
