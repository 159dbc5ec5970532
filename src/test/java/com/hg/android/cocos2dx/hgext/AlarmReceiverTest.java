/*
 * Robolectric tests for AlarmReceiver's delayed device notifications. Scheduling sets an
 * AlarmManager alarm, and the notification is posted only when that alarm's PendingIntent fires.
 * The setup starts the game and keeps the shadows of the alarm and notification managers. fire
 * sends an alarm's PendingIntent and drains the main looper so the receiver has run before the
 * asserts.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.hg.android.cocos2dx.TestGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	private Context game;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void startGame() {
		game = TestGame.start();
		alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		TestGame.idle();
	}

	@Test
	public void scheduledAlarmPostsTheNotificationAndItsRemoval() throws Exception {
		long before = ShadowSystem.currentTimeMillis();
		// The delay is in seconds: 60 gives an RTC_WAKEUP alarm 60000 ms later, and the bounds
		// below cover the time the call took.
		AlarmReceiver.buildDelayedDeviceNotification(60, "Troops ready", "Come back", "push_dragon_alarm");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= ShadowSystem.currentTimeMillis() + 60000);

		fire(alarm);
		Notification shown = notifications.getNotification(0);
		assertEquals("Troops ready", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// A sound name becomes a raw resource URI in the game's package.
		assertEquals("android.resource://com.hg.gunsandglory3/raw/push_dragon_alarm", shown.sound.toString());
		// With a custom sound given, only the default lights are kept.
		assertEquals(Notification.DEFAULT_LIGHTS, shown.defaults);
		assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Tapping the notification opens Main.
		assertEquals(Main.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// the shown notification removes itself 72 hours later
		ShadowAlarmManager.ScheduledAlarm removal = alarms.getNextScheduledAlarm();
		assertEquals(AlarmReceiver.ACTION_REMOVE_NOTIFICATION, shadowOf(removal.operation).getSavedIntent().getAction());
		// The removal alarm is due at least 72 hours, 259200000 ms, after scheduling.
		assertTrue(removal.triggerAtTime >= before + 72 * 3600 * 1000L);
		fire(removal);
		// Firing the removal alarm cancels the notification posted with id 0.
		assertNull(notifications.getNotification(0));
	}

	@Test
	public void secondScheduledNotificationReplacesTheFirst() throws Exception {
		AlarmReceiver.buildDelayedDeviceNotification(60, "Supply drop", "Collect it", "");
		AlarmReceiver.buildDelayedDeviceNotification(120, "Fort attacked", "Defend it", "");
		// The second call replaces the pending alarm instead of adding one, so the one alarm that
		// fires shows the second title.
		assertEquals(1, alarms.getScheduledAlarms().size());
		fire(alarms.getNextScheduledAlarm());
		assertEquals("Fort attacked", notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void withoutSoundNameTheDefaultSoundPlays() throws Exception {
		// An empty sound name sets no sound URI and adds DEFAULT_SOUND to the defaults instead.
		AlarmReceiver.buildDelayedDeviceNotification(1, "Title", "Text", "");
		fire(alarms.getNextScheduledAlarm());
		Notification shown = notifications.getNotification(0);
		assertNull(shown.sound);
		assertTrue((shown.defaults & Notification.DEFAULT_SOUND) != 0);
	}

	@Test
	public void alarmWithoutTitlePostsNothing() throws Exception {
		// The alarm is still scheduled, but firing it with a null title posts nothing.
		AlarmReceiver.buildDelayedDeviceNotification(1, null, "Text", null);
		fire(alarms.getNextScheduledAlarm());
		assertEquals(0, notifications.size());
	}

	@Test
	public void removeCancelsTheNotificationAndThePendingAlarm() throws Exception {
		AlarmReceiver.buildDelayedDeviceNotification(1, "Title", "Text", null);
		fire(alarms.getNextScheduledAlarm());
		AlarmReceiver.buildDelayedDeviceNotification(600, "Later", "Text", null);

		// Removes the shown notification and the pending "Later" alarm. Any alarms still scheduled
		// must be removal alarms, such as the one set when the first notification was shown.
		AlarmReceiver.removeDeviceNotifications();
		assertNull(notifications.getNotification(0));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(AlarmReceiver.ACTION_REMOVE_NOTIFICATION, intent.getAction());
		}
	}
}
