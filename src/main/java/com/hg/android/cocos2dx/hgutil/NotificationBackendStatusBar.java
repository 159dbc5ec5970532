/*
 * queueNotification builds a system notification that plays the default sound only when useSound
 * is set, posts it under the given id, and records that id. removeAllNotifications, which dispose
 * also calls, cancels exactly the recorded ids and then empties the set. Notifications posted
 * under other ids are left alone.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.hg.android.cocos2dx.hgext.Main;

import java.util.HashMap;
import java.util.HashSet;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Posts a module's notifications to the status bar under their ids; a tap opens the game.
 */
public class NotificationBackendStatusBar implements NotificationBackend {

	private String moduleIdentifier;
	/**
	 * Ids this instance has posted; reposting an id replaces the earlier notification and keeps a
	 * single set entry.
	 */
	private HashSet<Integer> postedIds = new HashSet<Integer>();

	private static android.app.NotificationManager systemManager(Context context) {
		return (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void init(String moduleIdentifier, HashMap<String, String> parameters) {
		this.moduleIdentifier = moduleIdentifier;
	}

	@Override
	public void dispose() {
		removeAllNotifications();
	}

	@Override
	public void queueNotification(int notificationId, String title, String details, String ticker, boolean useSound) {
		Context app = Cocos2dxActivity.getContext().getApplicationContext();
		// Using the notification id as request code gives each id its own PendingIntent instead of
		// one shared by all.
		PendingIntent contentIntent = PendingIntent.getActivity(app, notificationId, new Intent(app, Main.class), 0);
		Notification notification = new Notification.Builder(app)
				.setSmallIcon(app.getApplicationInfo().icon)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(details)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setDefaults(useSound ? Notification.DEFAULT_SOUND : 0)
				.build();
		systemManager(app).notify(notificationId, notification);
		postedIds.add(notificationId);
		if (NotificationManager.enableLogs) {
			Log.d(NotificationManager.TAG, moduleIdentifier + ": posted notification " + notificationId);
		}
	}

	@Override
	public void removeAllNotifications() {
		// Tapped notifications cancel themselves but keep their ids here until this runs;
		// cancelling an id that is already gone has no effect.
		android.app.NotificationManager manager = systemManager(Cocos2dxActivity.getContext());
		for (int id : postedIds) {
			manager.cancel(id);
		}
		postedIds.clear();
	}
}
