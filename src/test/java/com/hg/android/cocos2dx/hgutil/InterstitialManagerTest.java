/*
 * Tests InterstitialManager with the AdMob backend against a test AdRequest whose static
 * networkFills decides whether a request is filled. A shadow records each native callback with the
 * module name. After each test, networkFills is reset and module "ads" is disposed.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.ads.AdRequest;
import com.hg.android.cocos2dx.TestGame;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InterstitialManagerTest.ShadowInterstitialManager.class)
public class InterstitialManagerTest {

	private static final String BACKEND = "com.hg.android.cocos2dx.hgutil.InterstitialBackendAdmob";

	@Implements(InterstitialManager.class)
	public static class ShadowInterstitialManager {
		@Implementation protected static void jniFireOnFailedToReceiveInterstitial(String module, int errorcode) { TestGame.record("failed", module, errorcode); }
		@Implementation protected static void jniFireOnInterstitialDismissed(String module) { TestGame.record("dismissed", module); }
		@Implementation protected static void jniFireOnInterstitialReceived(String module) { TestGame.record("received", module); }
		@Implementation protected static void jniFireOnLeaveApplication(String module) { TestGame.record("leave", module); }
		@Implementation protected static void jniFireOnPresentInterstitial(String module) { TestGame.record("present", module); }
	}

	@Before
	public void startGame() {
		TestGame.start();
	}

	@After
	public void tearDown() {
		AdRequest.networkFills = false;
		InterstitialManager.dispose("ads");
	}

	private static HashMap<String, String> params(String module) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The application identifier key is prefixed with the module name.
		params.put(module + ".admob.application.identifier", "inter-id");
		return params;
	}

	@Test
	public void receivedInterstitialIsShownAndLeftByAClick() {
		AdRequest.networkFills = true;
		InterstitialManager.init(BACKEND, "ads", params("ads"));
		InterstitialManager.requestInterstitial("ads");
		TestGame.idle();
		assertTrue(InterstitialManager.isInterstitialReady("ads"));

		InterstitialManager.showInterstitial("ads");
		TestGame.idle();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
		TestGame.idle();
		assertFalse(InterstitialManager.isInterstitialReady("ads"));
		// A click reports leave and then dismissed, and the interstitial is no longer ready.
		assertEquals("[received ads, present ads, leave ads, dismissed ads]", TestGame.natives.toString());
	}

	@Test
	public void failuresReachTheNativeSideWithTheirCodes() {
		InterstitialManager.init(BACKEND, "ads", params("ads"));
		InterstitialManager.requestInterstitial("ads");
		// A module without an identifier fails with code 1; an unfilled request fails with code 3.
		InterstitialManager.init(BACKEND, "noid", new HashMap<String, String>());
		InterstitialManager.requestInterstitial("noid");
		TestGame.idle();
		assertFalse(InterstitialManager.isInterstitialReady("ads"));
		// "noid" is recorded before "ads" although its request came later.
		assertEquals("[failed noid 1, failed ads 3]", TestGame.natives.toString());
	}

	@Test
	public void unknownBackendLeavesTheModuleWithout() {
		// A backend class that does not exist leaves the module without one, so every later call
		// does nothing.
		InterstitialManager.init("com.example.NoSuchBackend", "other", params("other"));
		InterstitialManager.requestInterstitial("other");
		InterstitialManager.showInterstitial("other");
		TestGame.idle();
		assertFalse(InterstitialManager.isInterstitialReady("other"));
		assertEquals("[]", TestGame.natives.toString());
	}

	@Test
	public void disposedModuleHearsNoMore() {
		InterstitialManager.init(BACKEND, "ads", params("ads"));
		InterstitialManager.requestInterstitial("ads");
		// Disposing before the looper runs keeps the pending result from being reported.
		InterstitialManager.dispose("ads");
		TestGame.idle();
		assertFalse(InterstitialManager.isInterstitialReady("ads"));
		assertEquals("[]", TestGame.natives.toString());
	}
}
