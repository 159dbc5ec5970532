package com.hg.android.cocos2dx.hgutil;

/**
 * One leaderboard entry as it is handed to the native side.
 */
public class SocialGamingScore {

	public String playerIdentifier;
	public String playerName;
	/**
	 * A long, so values beyond the int range pass through unchanged.
	 */
	public long score;

	public SocialGamingScore(String playerIdentifier, String playerName, long score) {
		this.playerIdentifier = playerIdentifier;
		this.playerName = playerName;
		this.score = score;
	}
}
