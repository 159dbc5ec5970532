/*
 * Static helpers that report device and app facts and drive platform features. Device model and
 * vendor come from Build, while the package name and version come from the running Cocos2dx
 * activity. Vibration and keep-screen-on go through the Application singleton.
 */
package com.hg.android.cocos2dx.hgutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import com.hg.android.cocos2dx.Application;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CCDevicePlatform
{
	public static String getDeviceName()
	{
		return Build.MODEL;
	}
	
	public static String getPackageName()
	{
		return Cocos2dxActivity.getInstance().getPackageName();
	}
	
	public static String getVendorName()
	{
		return Build.MANUFACTURER;
	}
	
	/**
	 * Falls back to "1.0.0" when the package manager cannot find this app's own package.
	 */
	public static String getVersionNumber()
	{
		String version = "1.0.0";
		try
		{
			Activity activity = (Activity) Cocos2dxActivity.getContext();
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// keep the default version
		}
		return version;
	}
	
	@SuppressLint("NewApi")
	public static boolean isVibraSupported()
	{
		Vibrator    vb      = (Vibrator) Application.getInstance().getSystemService(Context.VIBRATOR_SERVICE); 
		
		// hasVibrator only exists from Honeycomb on, so older devices are assumed to have a
		// vibrator.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
		    return vb.hasVibrator();
		
		return true;
	}

	public static void openURL(String url)
	{
		Uri uri = Uri.parse(url);
		Intent browser_intent;
		try
		{
			Log.e("cc", "Open URL: " + url);
			browser_intent = new Intent(Intent.ACTION_VIEW,uri);
			Cocos2dxActivity.getContext().startActivity(browser_intent);
		}
		catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void setKeepScreenOn(boolean keepOn)
	{
		Application.getInstance().setKeepScreenOn(keepOn);
	}
	
	/**
	 * The duration is in seconds and is converted to milliseconds, e.g. 0.25f becomes 250 ms.
	 */
	public static void vibrate(float duration)
	{
		Vibrator v = (Vibrator) Application.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate((long) (duration * 1000.0f)); 
	}
}
