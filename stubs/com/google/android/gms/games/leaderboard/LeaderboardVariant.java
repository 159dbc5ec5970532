/*
 * Stand-in for Google Play game services (com.google.android.gms), a sign-in service and a
 * game's server that are not rebuilt here. It keeps one signed-in local player and the scores and
 * achievements it was given in memory, and answers on the main thread.
 */
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
	int COLLECTION_PUBLIC = 0;
	int COLLECTION_SOCIAL = 1;
	int TIME_SPAN_DAILY = 0;
	int TIME_SPAN_WEEKLY = 1;
	int TIME_SPAN_ALL_TIME = 2;
}
