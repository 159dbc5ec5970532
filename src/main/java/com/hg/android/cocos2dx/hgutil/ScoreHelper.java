package com.hg.android.cocos2dx.hgutil;

import android.net.Uri;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.games.GameHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Google Play Games implementation of leaderboard requests, with optional remapping of generic
 * leaderboard ids to backend-specific ids.
 */
public class ScoreHelper {

	/**
	 * Converts a loaded score page into SocialGamingScore objects and reports the result through
	 * SocialGamingManager.
	 */
	private class OnScoreboardLoadedListener implements OnLeaderboardScoresLoadedListener {
		
		private boolean includePlayer;
		private String leaderboardIdentifier;
		private String moduleIdentifier;
		private String playerIdentifier;
		private String playerName;

		public OnScoreboardLoadedListener(String moduleIdentifier, String leaderboardIdentifier, String playerId,
				String playerName, boolean includePlayer) {
			this.playerIdentifier = playerId;
			this.playerName = playerName;
			this.leaderboardIdentifier = leaderboardIdentifier;
			this.includePlayer = includePlayer;
			this.moduleIdentifier = moduleIdentifier;
		}

		@Override
		public void onLeaderboardScoresLoaded(int statusCode, LeaderboardBuffer leaderboard, LeaderboardScoreBuffer scores) {

			// Any nonzero status is a failure; both buffers are still closed before returning.
			if (statusCode != GamesClient.STATUS_OK) {
				SocialGamingManager.fireOnFailedToReceiveScores(moduleIdentifier, leaderboardIdentifier);
				if (leaderboard != null) {
					leaderboard.close();
				}
				if (scores != null) {
					scores.close();
				}
				return;
			}

			ArrayList<SocialGamingScore> receivedScores;

			// populate score list
			boolean currentPlayerFound = false;

			int size = scores.getCount();
			receivedScores = new ArrayList<SocialGamingScore>(size);

			for (int i = 0; i < size; i++) {

				LeaderboardScore currentScore = scores.get(i); // from buffer

				// Compares by player id; with includePlayer false the current player's own entry
				// is skipped.
				boolean isCurrentPlayer = playerIdentifier.equals(currentScore.getScoreHolder().getPlayerId());

				if (includePlayer || !isCurrentPlayer) {

					if (isCurrentPlayer) {
						currentPlayerFound = true;
					}

					Uri iconImageUri = currentScore.getScoreHolder().getIconImageUri();
					String imageUrl = "";
					if (iconImageUri != null) {
						imageUrl = iconImageUri.toString();
					}

					// update player pool and store player id
					SocialGamingManager.createPlayer(currentScore.getScoreHolder().getPlayerId(),
						currentScore.getScoreHolder().getDisplayName(), imageUrl);

					// update score id list and assign score in score pool
					receivedScores.add(new SocialGamingScore(currentScore.getScoreHolder().getPlayerId(),
						currentScore.getScoreHolder().getDisplayName(), currentScore.getRawScore()));

				}

			}

			// With includePlayer set and the player absent from the page, a score of 0 under the
			// known name is appended last.
			if (!currentPlayerFound && includePlayer) {
				// add player as 0 if not yet submitted
				receivedScores.add(new SocialGamingScore(playerIdentifier, playerName, 0));
			}

			// clean up
			leaderboard.close();
			// Buffers are closed only after every entry has been copied out, since entries read
			// from them are used inside the loop.
			scores.close();

			SocialGamingManager.fireOnReceivedScores(moduleIdentifier, leaderboardIdentifier, receivedScores);
		}

	}

	private GameHelper helper;
	private HashMap<String, String> leaderboardMappings = new HashMap<String, String>();

	/**
	 * Tries to remap a given leaderboard id from a generic leaderboard id to a
	 * specific one for this backend.<br>
	 * If no remapping is found, the original leaderboard id is returned.
	 * 
	 * @param genericLeaderboardIdentifier
	 *            id to map
	 * @return mapped id or leaderboard id if no mapping is set
	 */
	private String getMappedLeaderboardId(String genericLeaderboardIdentifier) {
		String mappedId = leaderboardMappings.get(genericLeaderboardIdentifier);
		if (mappedId != null) {
			return mappedId;
		}
		else {
			return genericLeaderboardIdentifier;
		}
	}

	/**
	 * Tries to revert a mapped leaderboard id to a default leaderboard id that
	 * can be used in other modules (such as the <code>SocialGamingManager</code>). This method is
	 * basically the opposite of <code>getMappedLeaderboardId(String)</code>. <br>
	 * If no reverted remapping is found, the mapped is returned.
	 * 
	 * @param mappedIdentifier
	 *            mapped id to reverse
	 * @return default generic leaderboard id or the mapped id if none is found.
	 */
	private String getOriginalLeaderboardId(String mappedIdentifier) {
		// Linear reverse lookup; if several generic ids map to the same id, whichever the map
		// yields first wins.
		for (String genericId : leaderboardMappings.keySet()) {
			if (leaderboardMappings.get(genericId).equals(mappedIdentifier)) {
				return genericId;
			}
		}
		return mappedIdentifier;
	}

	/**
	 * Collects mappings from keys holding "googleplay.map.leaderboard."; the generic id is the
	 * text after that prefix, and the mapped id is read from the parameter named moduleIdentifier
	 * + "." + the key from the prefix on.
	 */
	public void generateScoreMappings(String moduleIdentifier, HashMap<String, String> parameters) {
		
		for (String key : parameters.keySet()) {
			if (key.contains("googleplay.map.leaderboard.")) {

				// get mapping keys and ids
				int mappingLength = "googleplay.map.leaderboard.".length();
				int keyIndex = key.indexOf("googleplay.map.leaderboard.");
				
				// map the id
				String mappedId = Utility.getStringProperty(moduleIdentifier + "." + key.substring(keyIndex), parameters, true, null);
				if (mappedId != null) {
					// generic leaderboard id
					String genericId = key.substring(keyIndex + mappingLength);
					leaderboardMappings.put(genericId, mappedId);
				}
			}
		}

	}

	public void requestScores(String moduleIdentifier, String genericLeaderboardIdentifier, SocialGamingManager.LeaderboardContext leaderboardContext,
			SocialGamingManager.LeaderboardTimescope leaderboardTimescope, boolean includePlayer) {

		String mappedId = getMappedLeaderboardId(genericLeaderboardIdentifier);

		// map leaderboard context
		int leaderboardCollection = 0;
		// Both friends and user-only contexts use the social collection; every other context is
		// public.
		switch (leaderboardContext) {
			case Leaderboard_Context_Friends:
			case Leaderboard_Context_UserOnly:
				leaderboardCollection = LeaderboardVariant.COLLECTION_SOCIAL;
				break;
			default:
				leaderboardCollection = LeaderboardVariant.COLLECTION_PUBLIC;
				break;
		}

		// map leaderboard timescope
		int timeSpan = 0;
		// Any timescope other than day or week uses all-time scores.
		switch (leaderboardTimescope) {
			case Leaderboard_TimeScope_Day:
				timeSpan = LeaderboardVariant.TIME_SPAN_DAILY;
				break;
			case Leaderboard_TimeScope_Week:
				timeSpan = LeaderboardVariant.TIME_SPAN_WEEKLY;
				break;
			default:
				timeSpan = LeaderboardVariant.TIME_SPAN_ALL_TIME;
				break;
		}

		GamesClient client = helper.getGamesClient();
		// Requests up to 25 scores centred on the current player; the listener keeps the generic
		// id so callbacks report the caller's id, not the mapped one.
		client.loadPlayerCenteredScores(new OnScoreboardLoadedListener(moduleIdentifier, genericLeaderboardIdentifier,
			client.getCurrentPlayerId(), client.getCurrentPlayer().getDisplayName(), includePlayer), mappedId, timeSpan,
			leaderboardCollection, 25);

	}

	public void sendScore(String moduleIdentifier, String genericLeaderboardIdentifier, long score) {
		String mappedId = getMappedLeaderboardId(genericLeaderboardIdentifier);
		GamesClient client = helper.getGamesClient();
		client.submitScore(mappedId, score);
		// Fired right after submitScore is called, without waiting for the server's answer.
		SocialGamingManager.fireOnScoreSubmitted(moduleIdentifier, genericLeaderboardIdentifier, score, false);
	}

	public void setGameHelper(GameHelper helper) {
		this.helper = helper;
	}

	public void showLeaderboard(String moduleIdentifier, String genericLeaderboardIdentifier, SocialGamingManager.LeaderboardContext leaderboardContext,
			SocialGamingManager.LeaderboardTimescope leaderboardTimescope) {
		String mappedId = getMappedLeaderboardId(genericLeaderboardIdentifier);
		GamesClient client = helper.getGamesClient();
		Cocos2dxActivity.getInstance().startActivityForResult(client.getLeaderboardIntent(mappedId),
			GooglePlayServicesWrapper.getInstance().getUnusedResultCode());
	}

}
