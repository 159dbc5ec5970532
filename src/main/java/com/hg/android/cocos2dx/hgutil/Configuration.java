package com.hg.android.cocos2dx.hgutil;

import android.os.Bundle;

/**
 * Game settings read from the manifest's application meta-data; the game activity hands them
 * over in Application.setupResourcePath before Main reads them.
 */
public class Configuration {

	/**
	 * Empty until init, so the getters return their defaults (false or null).
	 */
	private static Bundle metaData = new Bundle();

	public static void init(Bundle applicationMetaData) {
		// Null is replaced by an empty Bundle, so the getters never see null.
		metaData = (applicationMetaData != null) ? applicationMetaData : new Bundle();
	}

	public static boolean hasMoregamesIntro() {
		return metaData.getBoolean("hasMoregamesIntro", false);
	}

	public static boolean hasFacebook() {
		return metaData.getBoolean("hasFacebook", false);
	}

	public static boolean getOverrideSleepMode() {
		return metaData.getBoolean("overrideSleepMode", false);
	}

	public static String getOfflineBannerUrl() {
		return metaData.getString("offlineBannerUrl", null);
	}
}
