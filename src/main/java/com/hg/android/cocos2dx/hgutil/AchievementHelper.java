package com.hg.android.cocos2dx.hgutil;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.games.GameHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Google Play Games implementation of achievement requests, with optional remapping of generic
 * achievement ids to backend-specific ids. The twin of ScoreHelper.
 */
public class AchievementHelper {

	/**
	 * Reports the outcome of an unlock (progress null) or an increment through
	 * SocialGamingManager.
	 */
	private class OnAchievementSubmittedListener implements OnAchievementUpdatedListener {

		private String moduleIdentifier;
		private String achievementIdentifier;
		private Integer progress;

		public OnAchievementSubmittedListener(String moduleIdentifier, String achievementIdentifier, Integer progress) {
			this.moduleIdentifier = moduleIdentifier;
			this.achievementIdentifier = achievementIdentifier;
			this.progress = progress;
		}

		@Override
		public void onAchievementUpdated(int statusCode, String achievementId) {
			// On failure an increment's recorded progress is dropped, so nothing claims steps the
			// server did not take.
			if (statusCode != GamesClient.STATUS_OK) {
				if (progress != null) {
					// the server's progress is not known any more; the next update loads it
					achievementProgress.remove(achievementIdentifier);
				}
				SocialGamingManager.fireOnFailedToSubmitAchievement(moduleIdentifier, achievementIdentifier);
				return;
			}
			SocialGamingManager.fireOnAchievementSubmitted(moduleIdentifier, achievementIdentifier);
			// Only an unlock reports the achievement as earned; an increment reports it as
			// submitted only.
			if (progress == null) {
				SocialGamingManager.fireOnAchievementEarned(moduleIdentifier, achievementIdentifier);
			}
		}
	}

	/**
	 * Converts the loaded achievements into SocialGamingAchievement objects under their generic
	 * ids, and remembers the steps of each for later progress updates.
	 */
	private class OnAchievementListLoadedListener implements OnAchievementsLoadedListener {

		private String moduleIdentifier;

		public OnAchievementListLoadedListener(String moduleIdentifier) {
			this.moduleIdentifier = moduleIdentifier;
		}

		@Override
		public void onAchievementsLoaded(int statusCode, AchievementBuffer buffer) {
			if (statusCode != GamesClient.STATUS_OK) {
				SocialGamingManager.fireOnFailedToReceiveAchievements(moduleIdentifier);
				if (buffer != null) {
					buffer.close();
				}
				return;
			}

			// The buffer is closed on both the failure and the success path.
			int size = buffer.getCount();
			ArrayList<SocialGamingAchievement> achievements = new ArrayList<SocialGamingAchievement>(size);
			for (int i = 0; i < size; i++) {
				Achievement achievement = buffer.get(i);
				// Handed back under the generic id, the same id the native side uses in its
				// requests.
				String genericId = getOriginalAchievementId(achievement.getAchievementId());
				float progress = 0;
				if (achievement.getState() == Achievement.STATE_UNLOCKED) {
					progress = 100;
				} else if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
					// Example: 3 of 10 steps gives 30.0.
					progress = 100.0f * achievement.getCurrentSteps() / achievement.getTotalSteps();
				}
				if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
					// Kept for every incremental achievement, unlocked or not, so later progress
					// is sent as a difference.
					achievementProgress.put(genericId, achievement.getCurrentSteps());
				}
				achievements.add(new SocialGamingAchievement(genericId, progress));
			}
			buffer.close();

			SocialGamingManager.fireOnReceivedAchievements(moduleIdentifier, achievements);
		}
	}

	private GameHelper helper;
	/**
	 * Generic id to backend id.
	 */
	private HashMap<String, String> achievementMappings = new HashMap<String, String>();
	// progress last sent or loaded per generic achievement id, so that absolute progress can be
	// sent as an increment
	private HashMap<String, Integer> achievementProgress = new HashMap<String, Integer>();

	/**
	 * An unmapped id is used unchanged.
	 */
	private String getMappedAchievementId(String genericAchievementIdentifier) {
		String mappedId = achievementMappings.get(genericAchievementIdentifier);
		return (mappedId != null) ? mappedId : genericAchievementIdentifier;
	}

	/**
	 * Linear scan of the mappings. If two generic ids map to the same backend id, which one is
	 * returned is not defined. An unmapped id comes back unchanged.
	 */
	private String getOriginalAchievementId(String mappedIdentifier) {
		for (String genericId : achievementMappings.keySet()) {
			if (achievementMappings.get(genericId).equals(mappedIdentifier)) {
				return genericId;
			}
		}
		return mappedIdentifier;
	}

	/**
	 * Collects mappings from keys holding "googleplay.map.achievement.", in the way
	 * ScoreHelper.generateScoreMappings reads the leaderboard ones.
	 */
	public void generateAchievementMappings(String moduleIdentifier, HashMap<String, String> parameters) {
		// Example: for module "m", the key "m.googleplay.map.achievement.win" maps generic id
		// "win" to the value read under that same key. When the read gives null, no mapping is
		// added.
		for (String key : parameters.keySet()) {
			if (key.contains("googleplay.map.achievement.")) {
				int mappingLength = "googleplay.map.achievement.".length();
				int keyIndex = key.indexOf("googleplay.map.achievement.");

				String mappedId = Utility.getStringProperty(moduleIdentifier + "." + key.substring(keyIndex), parameters, true, null);
				if (mappedId != null) {
					achievementMappings.put(key.substring(keyIndex + mappingLength), mappedId);
				}
			}
		}
	}

	public void setGameHelper(GameHelper helper) {
		this.helper = helper;
	}

	/**
	 * Afterwards the next progress update loads the server's steps before sending.
	 */
	public void clearAchievementCache() {
		achievementProgress.clear();
	}

	public void requestAchievements(String moduleIdentifier) {
		helper.getGamesClient().loadAchievements(new OnAchievementListLoadedListener(moduleIdentifier), true);
	}

	public void unlockAchievement(String moduleIdentifier, String genericAchievementIdentifier) {
		helper.getGamesClient().unlockAchievementImmediate(
			new OnAchievementSubmittedListener(moduleIdentifier, genericAchievementIdentifier, null),
			getMappedAchievementId(genericAchievementIdentifier));
	}

	/**
	 * Progress is absolute, out of requiredProgress; reaching it unlocks the achievement, and
	 * otherwise the steps gained since the last known progress are sent. When the progress is not
	 * known (after a sign-in), the server's achievements are loaded first.
	 */
	public void setAchievementProgress(final String moduleIdentifier, final String genericAchievementIdentifier, final int progress, int requiredProgress) {
		// Example: progress 10 of 10 unlocks; 9 of 10 is sent as steps.
		if (progress >= requiredProgress) {
			unlockAchievement(moduleIdentifier, genericAchievementIdentifier);
			return;
		}
		if (achievementProgress.containsKey(genericAchievementIdentifier)) {
			sendProgress(moduleIdentifier, genericAchievementIdentifier, progress);
			return;
		}
		helper.getGamesClient().loadAchievements(new OnAchievementsLoadedListener() {
			@Override
			public void onAchievementsLoaded(int statusCode, AchievementBuffer buffer) {
				if (statusCode != GamesClient.STATUS_OK) {
					SocialGamingManager.fireOnFailedToSubmitAchievement(moduleIdentifier, genericAchievementIdentifier);
					if (buffer != null) {
						buffer.close();
					}
					return;
				}
				int serverSteps = 0;
				for (int i = 0; i < buffer.getCount(); i++) {
					Achievement achievement = buffer.get(i);
					// The backend id is compared. When no incremental achievement matches,
					// serverSteps stays 0 and the whole progress is sent as steps.
					if (achievement.getAchievementId().equals(getMappedAchievementId(genericAchievementIdentifier))
							&& achievement.getType() == Achievement.TYPE_INCREMENTAL) {
						serverSteps = achievement.getCurrentSteps();
					}
				}
				buffer.close();
				// an update sent while this load ran is already counted
				if (!achievementProgress.containsKey(genericAchievementIdentifier)) {
					achievementProgress.put(genericAchievementIdentifier, serverSteps);
				}
				sendProgress(moduleIdentifier, genericAchievementIdentifier, progress);
			}
		}, true);
	}

	/** Sends the steps beyond the known progress, and records the progress as sent. */
	private void sendProgress(String moduleIdentifier, String genericAchievementIdentifier, int progress) {
		// Example: known 3, progress 7 sends 4 steps and records 7; progress 2 sends nothing.
		int steps = progress - achievementProgress.get(genericAchievementIdentifier);
		if (steps > 0) {
			// Recorded before the answer arrives, so a second call does not send the same steps
			// again. A failed answer removes the entry.
			achievementProgress.put(genericAchievementIdentifier, progress);
			helper.getGamesClient().incrementAchievementImmediate(
				new OnAchievementSubmittedListener(moduleIdentifier, genericAchievementIdentifier, progress),
				getMappedAchievementId(genericAchievementIdentifier), steps);
		} else {
			// nothing gained since the last submission
			SocialGamingManager.fireOnAchievementSubmitted(moduleIdentifier, genericAchievementIdentifier);
		}
	}

	public void showAchievements(String moduleIdentifier) {
		GamesClient client = helper.getGamesClient();
		Cocos2dxActivity.getInstance().startActivityForResult(client.getAchievementsIntent(),
			GooglePlayServicesWrapper.getInstance().getUnusedResultCode());
	}
}
