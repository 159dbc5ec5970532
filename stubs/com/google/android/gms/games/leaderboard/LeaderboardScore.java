/*
 * Stand-in for Google Play game services (com.google.android.gms), a sign-in service and a
 * game's server that are not rebuilt here. It keeps one signed-in local player and the scores and
 * achievements it was given in memory, and answers on the main thread.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {

	private final Player scoreHolder;
	private final long rawScore;

	public LeaderboardScore(Player scoreHolder, long rawScore) {
		this.scoreHolder = scoreHolder;
		this.rawScore = rawScore;
	}

	public Player getScoreHolder() {
		return scoreHolder;
	}

	public long getRawScore() {
		return rawScore;
	}
}
