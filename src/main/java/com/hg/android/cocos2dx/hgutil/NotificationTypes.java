package com.hg.android.cocos2dx.hgutil;

/**
 * Keys for the parameter map passed to NotificationManager.init.
 */
public class NotificationTypes {
	
	/**
	 * enables all logs from the Notification Manager (debugging purposes)
	 * <br>string - boolean
	 */
	public static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "notificationmanager.debug.logs";

}
