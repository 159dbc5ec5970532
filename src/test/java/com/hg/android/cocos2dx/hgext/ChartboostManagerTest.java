/*
 * Robolectric tests for ChartboostManager's interstitials. They call its static methods by name
 * through reflection, and ShadowChartboostManager records the jni callbacks. The setup clears the
 * static sharedInstance before starting the game, so each test starts unregistered.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.TestGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChartboostManagerTest.ShadowChartboostManager.class)
public class ChartboostManagerTest {

	@Implements(ChartboostManager.class)
	public static class ShadowChartboostManager {
		@Implementation protected void jniDidCacheInterstitial(String location) { TestGame.record("cache", location); }
		@Implementation protected void jniDidCloseInterstitial(String location) { TestGame.record("close", location); }
		@Implementation protected void jniDidClickInterstitial(String location) { TestGame.record("click", location); }
		@Implementation protected void jniDidFailToLoadInterstitial(String location) { TestGame.record("fail", location); }
		@Implementation protected void jniDidDismissInterstitial(String location) { TestGame.record("dismiss", location); }
		@Implementation protected void jniDidShowInterstitial(String location) { TestGame.record("show", location); }
	}

	private Application game;

	@Before
	public void startGame() {
		ReflectionHelpers.setStaticField(ChartboostManager.class, "sharedInstance", null);
		game = TestGame.start();
	}

	/**
	 * Wraps every argument as a String parameter and drains the main looper after the call, so
	 * work the manager posted has run before the result is checked.
	 */
	private static Object call(String method, String... args) {
		ClassParameter<?>[] params = new ClassParameter<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			params[i] = ClassParameter.from(String.class, args[i]);
		}
		Object result = ReflectionHelpers.callStaticMethod(ChartboostManager.class, method, params);
		TestGame.idle();
		return result;
	}

	@Test
	public void cachedInterstitialIsShownAndClosedWithBack() {
		// the game's start leaves Chartboost alone until the native side registers it
		assertFalse(ChartboostManager.isActivated());
		// Before register, caching does nothing: the location is not ready and nothing is
		// reported.
		call("cacheInterstitial", "Default");
		assertFalse((Boolean) call("isInterstitialReady", "Default"));
		assertEquals("[]", TestGame.natives.toString());

		call("register", "app-id", "app-signature");
		call("cacheInterstitial", "Default");
		assertTrue((Boolean) call("isInterstitialReady", "Default"));
		// Showing uses up the cached interstitial, so the location is no longer ready afterwards.
		call("showInterstitial", "Default");
		assertFalse((Boolean) call("isInterstitialReady", "Default"));

		// Back closes the shown interstitial instead of finishing the game; close and then dismiss
		// are reported.
		game.onBackPressed();
		TestGame.idle();
		assertFalse(game.isFinishing());
		assertEquals("[cache Default, show Default, close Default, dismiss Default]", TestGame.natives.toString());
		// nothing shown any more: back goes on to the activity
		assertFalse(ChartboostManager.onBackPressed());
	}

	@Test
	public void clickOnAShownInterstitialReachesTheNativeSide() {
		call("register", "app-id", "app-signature");
		// Showing a location that was never cached reports a cache first, then show.
		call("showInterstitial", "Level");
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
		TestGame.idle();
		assertEquals("[cache Level, show Level, click Level, dismiss Level]", TestGame.natives.toString());
	}
}
