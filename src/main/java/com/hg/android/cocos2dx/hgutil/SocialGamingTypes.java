/*
 * Holds one preference key string for the social gaming code and nothing else.
 */
package com.hg.android.cocos2dx.hgutil;

public class SocialGamingTypes {

	// ***************************************************************
	// Constants
	// ***************************************************************

	// Backend Keys
	static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "socialgamingmanager.debug.enable.logs";
}
