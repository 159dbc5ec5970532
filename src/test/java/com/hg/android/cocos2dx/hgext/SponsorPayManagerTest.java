/*
 * Tests SponsorPayManager against test versions of the SponsorPay SDK classes. A Robolectric
 * shadow replaces its native callbacks, and each callback is recorded into TestGame.natives.
 * Before each test, the manager's static uuid and token are cleared and the game is started. After
 * each test, the static InterstitialLoader switches are reset. The tests start offer walls, check
 * the started intent, complete an offer on it, then request coins or unlocks and idle the looper
 * so the replies reach the recorded natives.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.TestGame;
import com.sponsorpay.sdk.android.publisher.InterstitialLoader;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

import java.time.Duration;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SponsorPayManagerTest.ShadowSponsorPayManager.class)
public class SponsorPayManagerTest {

	/**
	 * Each native callback is replaced by a record of its name and arguments, so tests compare the
	 * whole call sequence as one string.
	 */
	@Implements(SponsorPayManager.class)
	public static class ShadowSponsorPayManager {
		@Implementation protected static void jniOnWillShowInterstitial(String appId) { TestGame.record("willShow", appId); }
		@Implementation protected static void jniOnNoInterstitialAvailable(String appId) { TestGame.record("noInterstitial", appId); }
		@Implementation protected static void jniOnInterstitialRequestError(String appId) { TestGame.record("requestError", appId); }
		@Implementation protected static void jniOnInterstitialLoadingTimeOut(String appId) { TestGame.record("timeOut", appId); }
		@Implementation protected static void jniOnUnlockItemsReceived(String itemId, String appId) { TestGame.record("unlocked", itemId, appId); }
		@Implementation protected static void jniOnCoinsEarned(int coins, String appId) { TestGame.record("coins", coins, appId); }
	}

	private Application game;

	@Before
	public void startGame() {
		// as in a new process
		ReflectionHelpers.setStaticField(SponsorPayManager.class, "mUuid", null);
		// The token is set by register; clearing it makes currency requests run as if register had
		// never been called.
		ReflectionHelpers.setStaticField(SponsorPayManager.class, "token", null);
		game = TestGame.start();
	}

	@After
	public void resetAdServer() {
		// These are static switches of the test ad server and would otherwise carry into the next
		// test.
		InterstitialLoader.available = false;
		InterstitialLoader.responseSeconds = 0;
	}

	/**
	 * Takes the next activity started for result and checks its request code and that the user id
	 * extra equals the manager's uuid. It returns the intent so an offer can be completed on that
	 * wall.
	 */
	private Intent startedWall(int requestCode) {
		ShadowActivity.IntentForResult wall = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(requestCode, wall.requestCode);
		assertEquals(SponsorPayManager.getUuid().toString(), wall.intent.getStringExtra("com.sponsorpay.USER_ID"));
		return wall.intent;
	}

	@Test
	public void uuidIsKeptInThePreferences() {
		UUID uuid = SponsorPayManager.getUuid();
		// The uuid is stored as a string under UniqueIdent in the "options" preferences.
		assertEquals(uuid.toString(), game.getSharedPreferences("options", Context.MODE_PRIVATE).getString("UniqueIdent", null));
		ReflectionHelpers.setStaticField(SponsorPayManager.class, "mUuid", null);
		// After the cached static is cleared, getUuid reads the same value back from the
		// preferences.
		assertEquals(uuid, SponsorPayManager.getUuid());
	}

	@Test
	public void coinsFromTheOfferWallAreReported() {
		SponsorPayPublisher.addOffer("Rate a game", 2.5);
		SponsorPayManager.displayOfferWall("spapp");
		Intent wall = startedWall(0xff);
		SponsorPayManager.requestCoins("spapp");
		TestGame.completeOffer(wall, "Rate a game");
		TestGame.idle();
		// without the token from register the currency server refuses
		assertEquals("[]", TestGame.natives.toString());

		// register also records an installed flag for the app id in the SponsorPayAdvertiser
		// preferences.
		SponsorPayManager.register("spapp", "sp-token");
		assertTrue(game.getSharedPreferences("SponsorPayAdvertiser", Context.MODE_PRIVATE).getBoolean("installed.spapp", false));
		// One completed offer worth 2.5 is reported as 3 coins, and the second request adds no
		// further entry.
		SponsorPayManager.requestCoins("spapp");
		TestGame.idle();
		SponsorPayManager.requestCoins("spapp");
		TestGame.idle();
		assertEquals("[coins 3 spapp]", TestGame.natives.toString());
	}

	@Test
	public void unlockedItemsAreReported() {
		SponsorPayPublisher.addOffer("Rate a game", 2.5);
		SponsorPayManager.register("spapp", "sp-token");
		// Both unlock walls are started with the same request code, but only the sword wall gets a
		// completed offer.
		SponsorPayManager.displayUnlockOfferWall("sword", "Sword", "spapp");
		Intent swordWall = startedWall(0xfe);
		SponsorPayManager.displayUnlockOfferWall("shield", "Shield", "spapp");
		startedWall(0xfe);
		TestGame.completeOffer(swordWall, "Rate a game");

		SponsorPayManager.requestUnlockItems("spapp");
		TestGame.idle();
		// Only the item whose wall was completed is reported as unlocked.
		assertEquals("[unlocked sword spapp]", TestGame.natives.toString());
	}

	@Test
	public void interstitialOutcomesReachTheNativeSide() {
		// A null app id yields requestError, none available yields noInterstitial, an available
		// one yields willShow, and a reply slower than 10 seconds yields timeOut.
		SponsorPayManager.loadShowInterstitial(null);
		SponsorPayManager.loadShowInterstitial("spapp");
		TestGame.idle();
		InterstitialLoader.available = true;
		SponsorPayManager.loadShowInterstitial("spapp");
		InterstitialLoader.responseSeconds = 20;
		SponsorPayManager.loadShowInterstitial("spapp");
		// The reply is set to take 20 seconds, yet 10 seconds of looper time already produce the
		// timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("[requestError null, noInterstitial spapp, willShow spapp, timeOut spapp]", TestGame.natives.toString());
	}
}
