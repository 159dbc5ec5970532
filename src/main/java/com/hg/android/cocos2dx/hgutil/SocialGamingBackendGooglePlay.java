/*
 * Connects the manager's per-module calls to Google Play games services through a GameHelper taken
 * from the shared GooglePlayServicesWrapper. init turns two preferences into a popup gravity and
 * builds the achievement and score mappings. It then attaches to the wrapper on the UI thread and
 * hands the resulting helper to both helper objects. Sign-in results arrive through the
 * GameHelperListener callbacks, which report login or failure back through SocialGamingManager.
 * Request and submit calls reach the helpers only while isAuthorized holds and otherwise fire the
 * matching failure event; the show calls then do nothing. The helper field is written on the UI
 * thread and read from callers' threads, and is null before init's posted work runs and after
 * dispose.
 */
package com.hg.android.cocos2dx.hgutil;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.GamesClient;
import com.google.games.GameHelper;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SocialGamingBackendGooglePlay extends SocialGamingBackend implements GameHelper.GameHelperListener {
	
	// ***************************************************************
	// Constants
	// ***************************************************************

	// Backend Keys
	public static final String BACKEND_KEY_POPUP_GRAVITY_HORIZONTAL = "googleplay.popup.gravity.horizontal";
	public static final String BACKEND_KEY_POPUP_GRAVITY_VERTICAL = "googleplay.popup.gravity.vertical";
	public static final String BACKEND_KEY_MAP_ACHIEVEMENT = "googleplay.map.achievement.";
	public static final String BACKEND_KEY_MAP_LEADERBOARD = "googleplay.map.leaderboard.";

	
	// ***************************************************************
	// Classes
	// ***************************************************************

	/* executed when the avatar is loaded */
	private static class LoadAvatarListener implements ImageManager.OnImageLoadedListener {

		/**
		 * Kept because onImageLoaded receives only the URI and drawable, yet the avatar event must
		 * name the module and player.
		 */
		private String moduleIdentifier;
		private String playerIdentifier;
		
		public LoadAvatarListener(String moduleIdentifier, String playerIdentifier) {
			this.moduleIdentifier = moduleIdentifier;
			this.playerIdentifier = playerIdentifier;
		}

		@Override
		public void onImageLoaded(final Uri imageUri, final Drawable drawable) {
			// Collects the PNG bytes handed to C++; PNG is lossless, so the quality argument 100
			// does not change the output.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			// Only a loaded bitmap is sent on. When no drawable came, it is of another type or PNG
			// compression fails, no avatar event is fired at all.
			if (drawable instanceof BitmapDrawable && (((BitmapDrawable)drawable).getBitmap()).compress(Bitmap.CompressFormat.PNG, 100, baos)) {
				SocialGamingManager.fireOnAvatarLoaded(moduleIdentifier, playerIdentifier, baos.toByteArray());
			}
		}
		
	}

	// ***************************************************************
	// Properties
	// ***************************************************************
	
	private String moduleIdentifier;
	/**
	 * Set only by init's UI-thread runnable, possibly to null when the wrapper attaches nothing,
	 * and cleared again by dispose.
	 */
	private GameHelper helper;

	/**
	 * Both helpers exist from construction but receive the GameHelper only when init's posted
	 * runnable runs, null included.
	 */
	private AchievementHelper achievementHelper = new AchievementHelper();
	private ScoreHelper scoreHelper = new ScoreHelper();

	// ***************************************************************
	// Getters / setters
	// ***************************************************************

	private boolean isAuthorized() {
		// True only when a helper is attached, it has a games client and it reports being signed
		// in; any missing piece yields false instead of an exception.
		return (helper != null && helper.getGamesClient() != null) ? helper.isSignedIn() : false;
	}
	
	// ***************************************************************
	// Forwarding methods
	// ***************************************************************
	
	@Override
	public void dispose(String moduleIdentifier) {
		// Detaching stops the wrapper from calling this listener; clearing helper makes
		// isAuthorized false and lets the queued login and logout runnables, which recheck helper,
		// skip their work.
		GooglePlayServicesWrapper.getInstance().detachClient(this);
		helper = null;
	}


	@Override
	public void init(String moduleIdentifier, HashMap<String, String> backendSpecificPreferences) {
		// Kept for the GameHelperListener callbacks, which carry no module identifier of their
		// own.
		this.moduleIdentifier = moduleIdentifier;
		
		// Missing preferences give "center" and "top", so by default popups sit top centre.
		String xPosition = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_POPUP_GRAVITY_HORIZONTAL, backendSpecificPreferences, true, "center");
		String yPosition = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_POPUP_GRAVITY_VERTICAL, backendSpecificPreferences, true, "top");
		
		achievementHelper.generateAchievementMappings(moduleIdentifier, backendSpecificPreferences);
		scoreHelper.generateScoreMappings(moduleIdentifier, backendSpecificPreferences);

		// Each axis adds one flag: "left"/"right" and "top"/"bottom" pick their side, anything
		// else centres that axis; "right" with "bottom" gives RIGHT | BOTTOM, "middle" with "top"
		// gives CENTER_HORIZONTAL | TOP.
		int popupGravity = 0;
		if ("left".equals(xPosition)) {
			popupGravity |= Gravity.LEFT;
		} else if ("right".equals(xPosition)) {
			popupGravity |= Gravity.RIGHT;
		} else {
			popupGravity |= Gravity.CENTER_HORIZONTAL;
		}
		if ("top".equals(yPosition)) {
			popupGravity |= Gravity.TOP;
		} else if ("bottom".equals(yPosition)) {
			popupGravity |= Gravity.BOTTOM;
		} else {
			popupGravity |= Gravity.CENTER_VERTICAL;
		}

		final int popupGravityFinal = popupGravity;
		
		// Attaching happens on the UI thread, so helper stays null until this runs and a login
		// call made earlier reports failure at once.
		Cocos2dxActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				helper = GooglePlayServicesWrapper.getInstance().attachClient(GameHelper.CLIENT_GAMES, SocialGamingBackendGooglePlay.this);
				// Without a games client (no app id in the manifest) no helper is attached.
				if (helper != null) {
					helper.getGamesClient().setGravityForPopups(popupGravityFinal);
				}

				// Runs whether or not a helper was attached, so the helpers receive null in that
				// case.
				achievementHelper.setGameHelper(helper);
				scoreHelper.setGameHelper(helper);
			}
		});
	}

	@Override
	public void login(String moduleIdentifier) {
		// Checked on the caller's thread first, so a missing helper gives an immediate login
		// failure instead of a silent no-op.
		if (helper != null) {
			Cocos2dxActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// dispose may have cleared the helper since this was posted
					if (helper != null) {
						helper.beginUserInitiatedSignIn();
					}
				}
			});
		} else {
			SocialGamingManager.fireOnLoginFailed(moduleIdentifier);
		}
	}

	@Override
	public void logout(String moduleIdentifier) {
		// When not signed in, logout does nothing and fires no event; the logout event follows
		// signOut on the UI thread.
		if (isAuthorized()) {
			Cocos2dxActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (helper != null) {
						helper.signOut();
						SocialGamingManager.fireOnLogout(moduleIdentifier);
					}
				}
			});
		}
	}


	// ***************************************************************
	// Override / implement
	// ***************************************************************


	// GameHelperListener methods
	@Override
	public void onSignInFailed() {
		SocialGamingManager.fireOnLoginFailed(moduleIdentifier);
	}

	@Override
	public void onSignInSucceeded() {
		// Cleared on every sign-in, before the new player is registered and the login event fired.
		achievementHelper.clearAchievementCache();
		
		// The wrapper's client is read, because a module that joins while signed in gets this
		// call from attachClient before its helper is assigned.
		GamesClient gamesClient = GooglePlayServicesWrapper.getInstance().getGamesClient();
		String playerIdentifier = gamesClient.getCurrentPlayerId();
		String playerDisplayName = gamesClient.getCurrentPlayer().getDisplayName();
		Uri playerImageUri = gamesClient.getCurrentPlayer().getIconImageUri();
		// A player without an icon URI is registered with an empty string; the player is created
		// before fireOnLogin, so C++ receives the player first and the login second.
		SocialGamingManager.createPlayer(playerIdentifier, playerDisplayName, playerImageUri != null ? playerImageUri.toString() : "");
		SocialGamingManager.fireOnLogin(moduleIdentifier, playerIdentifier);
	}

	@Override
	public void requestAchievements(String moduleIdentifier) {
		// Like the score and submit calls, an unauthorized request is answered with a failure
		// event instead of being dropped.
		if (achievementHelper != null && isAuthorized()) {
			achievementHelper.requestAchievements(moduleIdentifier);
		} else {
			SocialGamingManager.fireOnFailedToReceiveAchievements(moduleIdentifier);
		}
	}

	@Override
	public void requestAvatar(final String moduleIdentifier, final String playerIdentifier, final String avatarIdentifier) {
		
		// No sign-in check is made here; the avatar identifier is parsed as a URI and loaded on
		// the UI thread, and the result goes to LoadAvatarListener.
		Cocos2dxActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImageManager imageManager = ImageManager.create(Cocos2dxActivity.getInstance());
				LoadAvatarListener loadAvatarListener = new LoadAvatarListener(moduleIdentifier, playerIdentifier);
				imageManager.loadImage(loadAvatarListener, Uri.parse(avatarIdentifier));
			}
		});
	}

	@Override
	public void requestScores(String moduleIdentifier, String leaderboardIdentifier,
			SocialGamingManager.LeaderboardContext leaderboardContext,
			SocialGamingManager.LeaderboardTimescope leaderboardTimescope, boolean requestPlayerScoreOnly) {

		if (isAuthorized()) {
			scoreHelper.requestScores(moduleIdentifier, leaderboardIdentifier, leaderboardContext, leaderboardTimescope, requestPlayerScoreOnly);
		} else {
			SocialGamingManager.fireOnFailedToReceiveScores(moduleIdentifier, leaderboardIdentifier);
		}
	}

	@Override
	public void sendScore(String moduleIdentifier, String leaderboardIdentifier,
			long scoreAmount) {
		
		// An unauthorized submission echoes the score amount back in the failure event.
		if (isAuthorized()) {
			scoreHelper.sendScore(moduleIdentifier, leaderboardIdentifier, scoreAmount);
		} else {
			SocialGamingManager.fireOnFailedToSubmitScore(moduleIdentifier, leaderboardIdentifier, scoreAmount);
		}
	}

	@Override
	public void setAchievementProgress(String moduleIdentifier, String achievementIdentifier, int achievedSteps, int completionToleranceSteps) {
		// Progress updates and unlocks share the same failed-to-submit event when not authorized.
		if (achievementHelper != null && isAuthorized()) {
			achievementHelper.setAchievementProgress(moduleIdentifier, achievementIdentifier, achievedSteps, completionToleranceSteps);
		} else {
			SocialGamingManager.fireOnFailedToSubmitAchievement(moduleIdentifier, achievementIdentifier);
		}
	}

	@Override
	public void showAchievements(String moduleIdentifier) {
		// The show calls have no failure event, so nothing at all happens when not authorized.
		if (achievementHelper != null && isAuthorized()) {
			achievementHelper.showAchievements(moduleIdentifier);
		}
	}

	@Override
	public void showLeaderboard(String moduleIdentifier, String leaderboardIdentifier, SocialGamingManager.LeaderboardContext leaderboardContext, SocialGamingManager.LeaderboardTimescope leaderboardTimescope) {
		if (isAuthorized()) {
			scoreHelper.showLeaderboard(moduleIdentifier, leaderboardIdentifier, leaderboardContext, leaderboardTimescope);
		}
	}

	@Override
	public void unlockAchievement(String moduleIdentifier, String achievementIdentifier) {
		if (achievementHelper != null && isAuthorized()) {
			achievementHelper.unlockAchievement(moduleIdentifier, achievementIdentifier);
		} else {
			SocialGamingManager.fireOnFailedToSubmitAchievement(moduleIdentifier, achievementIdentifier);
		}
	}
	
}
