/*
 * Drives the social gaming backend through the static SocialGamingManager calls, with its native
 * callbacks replaced by a Robolectric shadow. The shadow writes each callback into
 * TestGame.natives as a short tag plus arguments. Before each test the wrapper singleton and the
 * games client's leaderboards and achievements maps are reset, the game is started, and module
 * "gp" is set up and logged in. take() reads and clears that record, so each assertion sees only
 * the callbacks since the last take. Server work is asynchronous: its callbacks arrive only after
 * TestGame.idle(), while calls made when signed out fail at once.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;

import com.google.android.gms.games.GamesClient;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.TestGame;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SocialGamingManagerTest.ShadowSocialGamingManager.class)
public class SocialGamingManagerTest {

	private static final String BACKEND = "com.hg.android.cocos2dx.hgutil.SocialGamingBackendGooglePlay";

	/**
	 * Replaces the static native methods of SocialGamingManager; each one records only the
	 * arguments the assertions compare, so for example the module of earned and the high flag of a
	 * submitted score are dropped.
	 */
	@Implements(SocialGamingManager.class)
	public static class ShadowSocialGamingManager {
		@Implementation protected static void jniCreatePlayer(String player, String name, String image) { TestGame.record("player", player, name); }
		@Implementation protected static void jniFireOnAchievementEarned(String module, String achievement) { TestGame.record("earned", achievement); }
		@Implementation protected static void jniFireOnAchievementSubmitted(String module, String achievement) { TestGame.record("submitted", achievement); }
		/**
		 * Records bytes 1 to 3 of the image; a PNG file starts with one byte followed by the
		 * letters "PNG", which is what avatarArrivesAsPng expects to see.
		 */
		@Implementation protected static void jniFireOnAvatarLoaded(String module, String player, byte[] image) { TestGame.record("avatar", player, new String(image, 1, 3)); }
		@Implementation protected static void jniFireOnFailedToReceiveAchievements(String module) { TestGame.record("noAchievements", module); }
		@Implementation protected static void jniFireOnFailedToReceiveScores(String module, String board) { TestGame.record("noScores", board); }
		@Implementation protected static void jniFireOnFailedToSubmitAchievement(String module, String achievement) { TestGame.record("notSubmitted", achievement); }
		@Implementation protected static void jniFireOnFailedToSubmitScore(String module, String board, long score) { TestGame.record("scoreNotSubmitted", board, score); }
		@Implementation protected static void jniFireOnLogin(String module, String player) { TestGame.record("login", module, player); }
		@Implementation protected static void jniFireOnLoginFailed(String module) { TestGame.record("loginFailed", module); }
		@Implementation protected static void jniFireOnLogout(String module) { TestGame.record("logout", module); }
		@Implementation protected static void jniFireOnScoreSubmitted(String module, String board, long score, boolean high) { TestGame.record("scoreSubmitted", board, score); }
		@Implementation protected static void jniFireOnReceivedAchievements(String module, SocialGamingAchievement[] achievements) {
			for (SocialGamingAchievement a : achievements) {
				// Progress reaches the native side as a percentage: 3 of 10 steps arrives as 30.0
				// and an unlocked achievement as 100.0.
				TestGame.record("achievement", a.achievementIdentifier, a.progress);
			}
		}
		@Implementation protected static void jniFireOnReceivedScores(String module, String board, SocialGamingScore[] scores) {
			for (SocialGamingScore s : scores) {
				TestGame.record("score", board, s.playerIdentifier, s.playerName, s.score);
			}
		}
	}

	private Application game;

	@Before
	public void startAndSignIn() {
		// Clearing the singleton makes getInstance build a new wrapper for this test's game
		// instead of reusing one from an earlier test.
		ReflectionHelpers.setStaticField(GooglePlayServicesWrapper.class, "instance", null);
		// a fresh games server for each test
		((Map<?, ?>) ReflectionHelpers.getStaticField(GamesClient.class, "leaderboards")).clear();
		((Map<?, ?>) ReflectionHelpers.getStaticField(GamesClient.class, "achievements")).clear();
		// TestGame.start() comes after the resets, so the new game gets the new wrapper and an
		// empty server.
		game = TestGame.start();
		HashMap<String, String> params = new HashMap<String, String>();
		// Property keys start with the module id "gp". The map entries turn generic ids into
		// server ids: "highscore" becomes LB_HIGH and "first_blood" becomes ACH_FIRST. Ids without
		// an entry, such as "weekly" and "kills", go to the server unchanged.
		params.put("gp.googleplay.popup.gravity.horizontal", "left");
		params.put("gp.googleplay.popup.gravity.vertical", "bottom");
		params.put("gp.googleplay.map.leaderboard.highscore", "LB_HIGH");
		params.put("gp.googleplay.map.achievement.first_blood", "ACH_FIRST");
		SocialGamingManager.init(BACKEND, "gp", params);
		SocialGamingManager.login("gp");
		// Login completes on the looper; idling here delivers the player and login callbacks
		// before any test body runs.
		TestGame.idle();
	}

	private String take() {
		String calls = TestGame.natives.toString();
		TestGame.natives.clear();
		return calls;
	}

	@Test
	public void loginLogoutAndDisposeReachTheNativeSide() {
		// Only one logout callback is expected for the two logout calls, so logging out a module
		// that is already signed out reports nothing.
		assertEquals("[player local_player Local player, login gp local_player]", take());
		SocialGamingManager.logout("gp");
		SocialGamingManager.logout("gp");
		SocialGamingManager.dispose("gp");
		// the last module detached: the wrapper is gone, and a login fails at once
		assertNull(ReflectionHelpers.getStaticField(GooglePlayServicesWrapper.class, "instance"));
		// After dispose, login reports loginFailed at once, without idling.
		SocialGamingManager.login("gp");
		assertEquals("[logout gp, loginFailed gp]", take());
	}

	@Test
	public void moduleJoiningWhileSignedInGetsItsLogin() {
		take();
		// A module set up while the shared wrapper is already signed in gets its own player and
		// login callbacks after idling, without calling login.
		SocialGamingManager.init(BACKEND, "gp2", new HashMap<String, String>());
		TestGame.idle();
		assertEquals("[player local_player Local player, login gp2 local_player]", take());
		SocialGamingManager.dispose("gp2");
		SocialGamingManager.dispose("gp");
	}

	@Test
	public void withoutAnAppIdInTheManifestTheLoginFails() {
		SocialGamingManager.dispose("gp");
		// Removes the application's manifest meta-data before a fresh init; the login that follows
		// is then expected to report loginFailed immediately.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = null;
		take();
		SocialGamingManager.init(BACKEND, "gp", new HashMap<String, String>());
		TestGame.idle();
		SocialGamingManager.login("gp");
		assertEquals("[loginFailed gp]", take());
		SocialGamingManager.dispose("gp");
	}

	@Test
	public void scoresAreSubmittedAndReturnedUnderGenericIds() {
		take();
		// Both submissions are reported, including 900 below 1200, yet the score requested back is
		// 1200, so the server keeps the best one.
		SocialGamingManager.sendScore("gp", "highscore", 1200);
		SocialGamingManager.sendScore("gp", "highscore", 900);
		SocialGamingManager.requestScores("gp", "highscore", 0, 4, true);
		// The two weekly requests differ only in the last flag, and the expected record holds a
		// single weekly score, 0 for the local player.
		SocialGamingManager.requestScores("gp", "weekly", 1, 1, true);
		SocialGamingManager.requestScores("gp", "weekly", 1, 1, false);
		TestGame.idle();
		assertEquals("[scoreSubmitted highscore 1200, scoreSubmitted highscore 900,"
				+ " player local_player Local player, score highscore local_player Local player 1200,"
				+ " score weekly local_player Local player 0]", take());

		// The leaderboard UI is started for result with the server id LB_HIGH, not the generic
		// "highscore".
		SocialGamingManager.showLeaderboard("gp", "highscore", 0, 2);
		Intent board = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals("LB_HIGH", board.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));

		SocialGamingManager.logout("gp");
		take();
		// When signed out, submitting and requesting fail immediately with their callbacks, and
		// showLeaderboard starts no activity.
		SocialGamingManager.sendScore("gp", "highscore", 10);
		SocialGamingManager.requestScores("gp", "highscore", 0, 4, true);
		SocialGamingManager.showLeaderboard("gp", "highscore", 0, 2);
		assertEquals("[scoreNotSubmitted highscore 10, noScores highscore]", take());
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		SocialGamingManager.dispose("gp");
	}

	@Test
	public void achievementsAreUnlockedAdvancedAndListed() {
		// The second argument is the step count: ACH_FIRST has 0 and is unlocked outright, while
		// kills has 10 steps.
		GooglePlayServicesWrapper.getInstance().getGamesClient().defineAchievement("ACH_FIRST", 0);
		GooglePlayServicesWrapper.getInstance().getGamesClient().defineAchievement("kills", 10);
		take();
		SocialGamingManager.unlockAchievement("gp", "first_blood");
		SocialGamingManager.setAchievementProgress("gp", "kills", 3, 10);
		// "unknown" has no mapping and is not defined on the server, so it reports notSubmitted
		// while the others succeed.
		SocialGamingManager.unlockAchievement("gp", "unknown");
		TestGame.idle();
		// Progress of 3 of 10 is sent twice, yet the listing still shows 30.0: progress sets the
		// step count and does not add to it.
		SocialGamingManager.setAchievementProgress("gp", "kills", 3, 10);
		SocialGamingManager.requestAchievements("gp");
		TestGame.idle();
		// the first progress after sign-in loads the server's steps before it is sent
		assertEquals("[submitted first_blood, earned first_blood, notSubmitted unknown, submitted kills,"
				+ " submitted kills, achievement first_blood 100.0, achievement kills 30.0]", take());
		// The achievement popup toast takes its gravity from the two gravity properties set in
		// startAndSignIn, left and bottom.
		assertEquals(Gravity.LEFT | Gravity.BOTTOM, ShadowToast.getLatestToast().getGravity());

		SocialGamingManager.showAchievements("gp");
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(game).getNextStartedActivityForResult().intent.getAction());

		SocialGamingManager.logout("gp");
		take();
		// When signed out, each achievement call fails at once and the achievements screen is not
		// opened.
		SocialGamingManager.unlockAchievement("gp", "first_blood");
		SocialGamingManager.setAchievementProgress("gp", "kills", 5, 10);
		SocialGamingManager.requestAchievements("gp");
		SocialGamingManager.showAchievements("gp");
		assertEquals("[notSubmitted first_blood, notSubmitted kills, noAchievements gp]", take());
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		SocialGamingManager.dispose("gp");
	}

	@Test
	public void achievementProgressEndsAtTheProgressGiven() {
		GooglePlayServicesWrapper.getInstance().getGamesClient().defineAchievement("medals", 20);
		SocialGamingManager.setAchievementProgress("gp", "medals", 3, 20);
		// 3 and then 5 of 20 end at 25.0, which is 5 of 20 and not the sum 8 of 20.
		SocialGamingManager.setAchievementProgress("gp", "medals", 5, 20);
		TestGame.idle();
		take();
		SocialGamingManager.requestAchievements("gp");
		TestGame.idle();
		assertTrue(take().contains("achievement medals 25.0"));

		// Progress is set before a logout and set again after a new sign-in; the result is 35.0,
		// which is 7 of 20, the last value given.
		SocialGamingManager.setAchievementProgress("gp", "medals", 6, 20);
		SocialGamingManager.logout("gp");
		SocialGamingManager.login("gp");
		TestGame.idle();
		SocialGamingManager.setAchievementProgress("gp", "medals", 7, 20);
		TestGame.idle();
		take();
		SocialGamingManager.requestAchievements("gp");
		TestGame.idle();
		assertTrue(take().contains("achievement medals 35.0"));
		SocialGamingManager.dispose("gp");
	}

	@Test
	public void avatarArrivesAsPng() {
		take();
		// The avatar comes from an android.resource URI; the callback receives it encoded as PNG
		// bytes.
		SocialGamingManager.requestAvatar("gp", "local_player", "android.resource://com.hg.gunsandglory3/drawable/icon");
		TestGame.idle();
		assertEquals("[avatar local_player PNG]", take());
		SocialGamingManager.dispose("gp");
	}
}
