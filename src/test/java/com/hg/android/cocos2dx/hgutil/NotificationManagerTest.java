/*
 * Checks the status-bar notification backend through the static NotificationManager calls under
 * Robolectric. Each test starts the game and keeps the shadow of the system notification service.
 * It registers a module by backend class name and module id, then queues, removes or disposes, and
 * reads what the shadow still holds. Every call is keyed by module id, so calls under an id whose
 * init did not yield a working backend must post nothing.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;

import com.hg.android.cocos2dx.TestGame;
import com.hg.android.cocos2dx.hgext.Main;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

	/**
	 * The backend is picked by this fully qualified class name given to init;
	 * unknownModuleOrClassDoesNothing expects a name that does not resolve to post nothing rather
	 * than throw.
	 */
	private static final String BACKEND = "com.hg.android.cocos2dx.hgutil.NotificationBackendStatusBar";

	private ShadowNotificationManager notifications;

	@Before
	public void startGame() {
		Context game = TestGame.start();
		// The shadow of the real notification service the backend posts to; getNotification(id)
		// and size() report what is posted at that moment.
		notifications = shadowOf((android.app.NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void queuedNotificationsArePostedAndRemoved() {
		NotificationManager.init(BACKEND, "push", new HashMap<String, String>());
		// The int is the notification id and the last flag selects sound: id 7 with true must
		// carry DEFAULT_SOUND, and id 8 with false must not, as checked below.
		NotificationManager.queueNotification("push", 7, "Title", "Details", "Ticker", true);
		NotificationManager.queueNotification("push", 8, "Quiet", "No sound", "Ticker", false);

		Notification loud = notifications.getNotification(7);
		assertEquals("Title", loud.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Details", loud.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Ticker", loud.tickerText.toString());
		assertTrue((loud.defaults & Notification.DEFAULT_SOUND) != 0);
		assertTrue((loud.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Tapping the notification must open Main; the component of the PendingIntent's saved
		// intent shows which activity that is.
		assertEquals(Main.class.getName(), shadowOf(loud.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(0, notifications.getNotification(8).defaults & Notification.DEFAULT_SOUND);

		// Both ids 7 and 8 were posted under "push", so removing all of the module's notifications
		// takes the count from 2 to 0.
		NotificationManager.removeAllNotifications("push");
		assertEquals(0, notifications.size());
		NotificationManager.dispose("push");
	}

	@Test
	public void unknownModuleOrClassDoesNothing() {
		// "other" names a class that cannot be loaded and "never" was never passed to init; both
		// queue calls must be ignored without an exception.
		NotificationManager.init("com.example.NoSuchBackend", "other", new HashMap<String, String>());
		NotificationManager.queueNotification("other", 1, "Title", "Details", "Ticker", true);
		NotificationManager.queueNotification("never", 1, "Title", "Details", "Ticker", true);
		assertNull(notifications.getNotification(1));
	}

	@Test
	public void disposeRemovesWhatTheModulePosted() {
		NotificationManager.init(BACKEND, "push", new HashMap<String, String>());
		NotificationManager.queueNotification("push", 3, "Title", "Details", "Ticker", false);
		// Disposing clears the already posted id 3, and the queue for id 4 after dispose is
		// dropped, so nothing is left.
		NotificationManager.dispose("push");
		NotificationManager.queueNotification("push", 4, "Title", "Details", "Ticker", false);
		assertEquals(0, notifications.size());
	}
}
