/*
 * Static helpers that read typed settings from a string map, where an "android."-prefixed key can
 * override the plain one, keep a random install identifier in preferences, and open the app's
 * store page.
 */
package com.hg.android.cocos2dx.hgutil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashMap;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Utility {

	/**
	 * Boolean.parseBoolean gives true only for "true" in any case, so any other present value
	 * yields false, not the default.
	 */
	public static boolean getBooleanProperty(String key, HashMap<String,String> properties, boolean useAndroidPrefix, boolean defaultValue) {
		boolean result = defaultValue;
		String strVal = getStringProperty(key, properties, useAndroidPrefix, null);
		if (strVal != null) {
			try {
				result = Boolean.parseBoolean(strVal);
			} catch (NumberFormatException e) {
				//Ignore
			}
		}
		return result;
	}

	/**
	 * An unparsable value keeps the default.
	 */
	public static float getFloatProperty(String key, HashMap<String,
			String> properties, boolean useAndroidPrefix, float defaultValue) {
		float result = defaultValue;
		String strVal = getStringProperty(key, properties, useAndroidPrefix, null);
		if (strVal != null) {
			try {
				result = Float.parseFloat(strVal);
			} catch (NumberFormatException e) {
				//Ignore
			}
		}
		return result;
	}

	/**
	 * For example "12" gives 12, while "1.5" or "abc" gives the default.
	 */
	public static int getIntegerProperty(String key, HashMap<String, String> properties, boolean useAndroidPrefix, int defaultValue) {
		int result = defaultValue;
		String strVal = getStringProperty(key, properties, useAndroidPrefix, null);
		if (strVal != null) {
			try {
				result = Integer.parseInt(strVal);
			} catch (NumberFormatException e) {
				//Ignore
			}
		}
		return result;
	}

	/**
	 * With useAndroidPrefix, "android.volume"="0.5" wins over "volume"="1", and "0.5" is returned;
	 * a key mapped to null counts as missing.
	 */
	public static String getStringProperty(String key, HashMap<String, String> properties, boolean useAndroidPrefix, String defaultValue) {
		String result = null;
		if (useAndroidPrefix) {
			result = properties.get("android." + key);
		}
		
		if (result == null) {
			result = properties.get(key);
		}
		
		return (result == null) ? defaultValue : result;
	}

	/**
	 * A random UUID is generated on the first call and stored under "UniqueIdent" in the "options"
	 * preferences, and later calls return that stored value.
	 */
	public static String getUuid() {
		SharedPreferences sharedPrefs = Cocos2dxActivity.getContext().getSharedPreferences("options", Context.MODE_PRIVATE);
		String ident = sharedPrefs.getString("UniqueIdent", null);

		if (ident == null) {
			ident = UUID.randomUUID().toString();
			SharedPreferences.Editor e = sharedPrefs.edit();
			e.putString("UniqueIdent", ident);
			e.commit();
		}
		
		return ident;
	}
	
	public static void openRateMe() {
		String package_name = Cocos2dxActivity.getContext().getApplicationInfo().packageName;
		// A market: URI for this package, opened with ACTION_VIEW through the activity context.
		String url = "market://details?id="+package_name;
		Uri marketUri = Uri.parse(url);
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
		Cocos2dxActivity.getContext().startActivity(myAppLinkToMarket);
	}

}
