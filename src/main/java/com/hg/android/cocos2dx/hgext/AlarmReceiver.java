/*
 * Schedules and shows one local notification through AlarmManager. buildDelayedDeviceNotification
 * sets an alarm that sends a show broadcast back to this receiver, which posts the notification
 * and sets a second alarm to remove it after 72 hours. removeDeviceNotifications cancels both the
 * posted notification and the pending show alarm. Every PendingIntent uses request code 0 and
 * every notification id 0, so a new schedule replaces the pending one and only one notification is
 * visible at a time.
 */
package com.hg.android.cocos2dx.hgext;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AlarmReceiver extends BroadcastReceiver {
	
	public final static String ACTION_SHOW_NOTIFICATION = "com.hg.android.cocos2dx.hgext.SHOW_SYSTEM_NOTIFICATION";  
	public final static String ACTION_REMOVE_NOTIFICATION = "com.hg.android.cocos2dx.hgext.HIDE_SYSTEM_NOTIFICATION";  

	public final static String EXTRA_TEXT = "com.hg.android.cocos2dx.hgext.NOTI_TEXT";
	public final static String EXTRA_TITLE = "com.hg.android.cocos2dx.hgext.NOTI_TITLE";
	public final static String EXTRA_SOUNDNAME = "com.hg.android.cocos2dx.hgext.NOTI_SOUNDNAME";
	

	  @Override
	  public void onReceive(Context context, Intent intent) {

		  if (ACTION_REMOVE_NOTIFICATION.equals(intent.getAction())) {
			  this.removeSystemNotification(context);
		  } else if (ACTION_SHOW_NOTIFICATION.equals(intent.getAction())) {
				String text = intent.getStringExtra(EXTRA_TEXT);
				String title = intent.getStringExtra(EXTRA_TITLE);
				String soundName = intent.getStringExtra(EXTRA_SOUNDNAME);
				
				// A show intent missing its title or text posts nothing and schedules no removal.
				if (text != null && title != null) {
					this.buildSystemNotification(context, title, text, soundName);
					this.scheduleSystemNotificationRemoval(context);
				}
		  }
	  }

	  private void scheduleSystemNotificationRemoval(Context context) {
		  
		  final Context app = context.getApplicationContext();
		  final Calendar calendar = Calendar.getInstance();
		  calendar.setTimeInMillis(System.currentTimeMillis());
		  // Calendar.HOUR plus 72 places the removal three days after the notification was posted.
		  calendar.add(Calendar.HOUR, 72);
		  AlarmManager am = (AlarmManager)app.getSystemService(Context.ALARM_SERVICE);
	      Intent intent = new Intent(app, AlarmReceiver.class);
	      intent.setAction(ACTION_REMOVE_NOTIFICATION);
	      // Request code 0 with the same action reuses one PendingIntent, so a later show moves
	      // the removal alarm instead of adding another.
	      PendingIntent alarmIntent = PendingIntent.getBroadcast(app, 0, intent, 0);
	      am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);		  
	  }

	  
	  private void removeSystemNotification(Context context) {
		  final Context app = context.getApplicationContext();
			NotificationManager notiMan = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
			notiMan.cancel(0);
	  }
	  
	  
	  @SuppressLint("NewApi") 
	  private void buildSystemNotification(Context context, String title, String text, String soundName) {
			final Context app = context.getApplicationContext();
			NotificationManager notiMan = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
			int icon = app.getApplicationInfo().icon;
			long when = System.currentTimeMillis();
			// The text also serves as the ticker; the title reaches the notification only through
			// extras.
			Notification sysNot = new Notification(icon, text, when);
			sysNot.flags |= Notification.FLAG_AUTO_CANCEL;

			if (soundName != null && !soundName.equals("")) {
				try {
					sysNot.sound = Uri.parse("android.resource://" + app.getPackageName() + "/raw/" + soundName);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				sysNot.defaults = Notification.DEFAULT_LIGHTS;
			} else {
				sysNot.defaults |= Notification.DEFAULT_SOUND;				
			}

			// Tapping opens Main, and FLAG_AUTO_CANCEL removes the notification at the same time.
			Intent notIntent = new Intent(app, Main.class);
			PendingIntent contentIntent = PendingIntent.getActivity(app, 0, notIntent, 0);
			sysNot.contentIntent = contentIntent;
			sysNot.extras.putCharSequence(Notification.EXTRA_TITLE, title);
			sysNot.extras.putCharSequence(Notification.EXTRA_TEXT, text);
			notiMan.notify(0, sysNot);
	  }
	  
	  
	  public static int buildDelayedDeviceNotification(int delayInSeconds, String title, String text, String soundName) {

		  final Calendar calendar = Calendar.getInstance();
		  calendar.setTimeInMillis(System.currentTimeMillis());
		  // The delay is counted from the moment of the call; the method always returns 0.
		  calendar.add(Calendar.SECOND, delayInSeconds);
		  
		  Context context = Cocos2dxActivity.getInstance();
		  AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	      Intent intent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
	      intent.putExtra(EXTRA_TITLE, title);
	      intent.putExtra(EXTRA_TEXT, text);
	      intent.putExtra(EXTRA_SOUNDNAME, soundName);
	      intent.setAction(ACTION_SHOW_NOTIFICATION);
	      // FLAG_UPDATE_CURRENT puts the new title, text and sound into the existing
	      // PendingIntent, and set() replaces its earlier alarm.
	      PendingIntent alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	      am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
	      return 0;
	  }
	  
	  public static void removeDeviceNotifications() {
		  Context context = Cocos2dxActivity.getInstance();
		  
		  NotificationManager notiMan = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		  // Id 0 matches the id used when the notification was posted.
		  notiMan.cancel(0);

		  Intent intent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
		  // the action must match the scheduled intent for the alarm to be cancelled
		  intent.setAction(ACTION_SHOW_NOTIFICATION);
		  PendingIntent alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, 0);
		  AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		  am.cancel(alarmIntent);
	  }
}
