package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * Contract every social gaming backend implements; each call carries the module identifier it
 * belongs to.
 */
public abstract class SocialGamingBackend {

	/**
	 * Disposes this backend.
	 */
	public abstract void dispose(String moduleIdentifier);

	/**
	 * Initializes this backend. Called after constructor.
	 * 
	 * @param parameters
	 *            initialization parameters which differ for each implementation.
	 */
	public abstract void init(String moduleIdentifier, HashMap<String, String> parameters);

	/**
	 * Signs the user in.
	 */
	public abstract void login(String moduleIdentifier);

	/**
	 * Signs the user out.
	 */
	public abstract void logout(String moduleIdentifier);

	/**
	 * Requests an avatar for a player.
	 * 
	 * @param playerIdentifier
	 *            player id of the user whose avatar is to receive
	 * @param playerIcon
	 *            url string of the player's icon
	 */
	public abstract void requestAvatar(String moduleIdentifier, String playerIdentifier, String playerIcon);

	/**
	 * Requests the achievement list from the server
	 */
	public abstract void requestAchievements(String moduleIdentifier);

	/**
	 * Requests a sorted list of top scores for a given leaderboard, limited in its context and its timescope.
	 * 
	 * @param leaderboardIdentifier
	 * @param leaderboardContext
	 * @param leaderboardTimescope
	 * @param addPlayer determines, if the current player should be added to the list if not within the retrieved range
	 */
	public abstract void requestScores(String moduleIdentifier, String leaderboardIdentifier, SocialGamingManager.LeaderboardContext leaderboardContext,
			SocialGamingManager.LeaderboardTimescope leaderboardTimescope, boolean addPlayer);

	/**
	 * Sends a score to the server.
	 * 
	 * @param leaderboardID
	 * @param score
	 */
	public abstract void sendScore(String moduleIdentifier, String leaderboardID, long score);

	/**
	 * Gives progress feedback of an achievement.
	 * 
	 * @param achievementIdentifier
	 *            the achievement id
	 * @param progress
	 *            current progress
	 * @param requiredProgress
	 *            amount of progress needed to complete the achievement
	 */
	public abstract void setAchievementProgress(String moduleIdentifier, String achievementIdentifier, int progress, int requiredProgress);

	/**
	 * displays the achievement list
	 */
	public abstract void showAchievements(String moduleIdentifier);

	/**
	 * displays the leaderboard specified
	 * 
	 * @param leaderboardIdentifier
	 * @param leaderboardContext
	 * @param leaderboardTimescope
	 */
	public abstract void showLeaderboard(String moduleIdentifier, String leaderboardIdentifier, SocialGamingManager.LeaderboardContext leaderboardContext,
			SocialGamingManager.LeaderboardTimescope leaderboardTimescope);

	/**
	 * unlocks an achievement with the specified ID
	 * 
	 * @param achievementIdentifier
	 */
	public abstract void unlockAchievement(String moduleIdentifier, String achievementIdentifier);

}
