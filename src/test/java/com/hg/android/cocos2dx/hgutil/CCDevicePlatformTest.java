/*
 * Tests the static CCDevicePlatform calls against the game activity started inside Main, covering
 * device and package facts, vibration, opening URLs and keeping the screen on.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.R;
import com.hg.android.cocos2dx.hgext.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCDevicePlatformTest {

	private Application game;

	@Before
	public void startGame() {
		// Starting Main embeds the game, which Application.getInstance then returns.
		Robolectric.buildActivity(Main.class).setup();
		game = Application.getInstance();
	}

	@Test
	public void reportsDeviceAndPackage() {
		assertEquals(Build.MODEL, CCDevicePlatform.getDeviceName());
		assertEquals(Build.MANUFACTURER, CCDevicePlatform.getVendorName());
		// Package name and version come from the test build's manifest.
		assertEquals("com.hg.gunsandglory3", CCDevicePlatform.getPackageName());
		assertEquals("1.0.0", CCDevicePlatform.getVersionNumber());
	}

	@Test
	public void vibratesForTheGivenSeconds() {
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(CCDevicePlatform.isVibraSupported());
		shadowOf(vibrator).setHasVibrator(false);
		// isVibraSupported follows the vibrator's hasVibrator answer.
		assertFalse(CCDevicePlatform.isVibraSupported());

		// The duration is given in seconds, so 0.25 becomes 250 ms; vibrate still runs after
		// hasVibrator was set to false.
		CCDevicePlatform.vibrate(0.25f);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(250, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void opensUrlsInTheBrowser() {
		CCDevicePlatform.openURL("http://example.com/news");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/news", intent.getDataString());
	}

	@Test
	public void keepsTheScreenOnOnTheUiThread() {
		CCDevicePlatform.setKeepScreenOn(true);
		// The flag is set through the UI thread, so the looper must be idled before the layout
		// view shows it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.findViewById(R.id.layout).getKeepScreenOn());
		CCDevicePlatform.setKeepScreenOn(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(game.findViewById(R.id.layout).getKeepScreenOn());
	}
}
