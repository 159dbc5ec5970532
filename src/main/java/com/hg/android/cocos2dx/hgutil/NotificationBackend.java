/*
 * A notification backend gets its module in init, posts notifications under caller-chosen ids, and
 * removes them again.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public interface NotificationBackend {
	public void dispose();
	public void init(String moduleIdentifier, HashMap<String, String> parameters);

	public void queueNotification(int notificationId, String title, String details, String ticker, boolean useSound);
	public void removeAllNotifications();
}
