package com.hg.android.cocos2dx.hgutil;

public class InterstitialTypes
{
	public enum InterstitialErrors
	{
		/**
		 * Ordinals are passed to native code, so the order must stay as it is.
		 */
		INTERSTITIAL_ERROR_NO_ERROR, // no error has occurred
		INTERSTITIAL_ERROR_NO_IDENTIFIER, // no module identifier was set
		INTERSTITIAL_ERROR_NETWORK, // a network error occurred
		INTERSTITIAL_ERROR_NO_FILL, // no interstitial available to deliver
		INTERSTITIAL_ERROR_INVALID_REQUEST, // the request was invalid
		INTERSTITIAL_ERROR_UNKNOWN, // unknown error has occurred
	}

	/**
	 * This key is not prefixed with a module identifier, unlike the dialog keys.
	 */
	public static final String	BACKEND_KEY_ENABLE_DEBUG_LOGS							= "interstitialmanager.debug.logs"; //!< Flag whether to enable debug logging for the interstitial manager or not (Value type: boolean)
}
