/*
 * Stand-in for Google Play game services (com.google.android.gms), a sign-in service and a
 * game's server that are not rebuilt here. It keeps one signed-in local player, and the scores and
 * achievements it was given in memory as the server's, so that they outlive a client; it answers
 * on the main thread.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class GamesClient {

	public static final int STATUS_OK = 0;
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
	public static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;

	private final Context context;
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	// the server's data, shared by every client
	private static final HashMap<String, HashMap<String, LeaderboardScore>> leaderboards = new HashMap<String, HashMap<String, LeaderboardScore>>();
	private static final LinkedHashMap<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();
	private Player currentPlayer;
	private int popupGravity;

	public GamesClient(Context context) {
		this.context = context;
	}

	/** The game's achievements as its server knows them; totalSteps 0 for a standard one. */
	public void defineAchievement(String achievementId, int totalSteps) {
		achievements.put(achievementId, new Achievement(achievementId, totalSteps));
	}

	/**
	 * Sign-in in this stub is only this call, which takes the player directly, while the real
	 * client signs in by connecting to Play services.
	 */
	public void signIn(Player player) {
		currentPlayer = player;
	}

	public void signOut() {
		currentPlayer = null;
	}

	public Player getCurrentPlayer() {
		return currentPlayer;
	}

	public String getCurrentPlayerId() {
		return currentPlayer != null ? currentPlayer.getPlayerId() : null;
	}

	public void setGravityForPopups(int gravity) {
		popupGravity = gravity;
	}

	/** Keeps the player's best score on the leaderboard. */
	public void submitScore(String leaderboardId, long score) {
		if (currentPlayer == null) {
			return;
		}
		HashMap<String, LeaderboardScore> scores = leaderboards.get(leaderboardId);
		if (scores == null) {
			scores = new HashMap<String, LeaderboardScore>();
			leaderboards.put(leaderboardId, scores);
		}
		LeaderboardScore best = scores.get(currentPlayer.getPlayerId());
		if (best == null || best.getRawScore() < score) {
			scores.put(currentPlayer.getPlayerId(), new LeaderboardScore(currentPlayer, score));
		}
	}

	/** Every span and collection holds the same scores here: there is only the local player. */
	public void loadPlayerCenteredScores(final OnLeaderboardScoresLoadedListener listener, final String leaderboardId,
			int span, int leaderboardCollection, int maxResults) {
		final int status = currentPlayer != null ? STATUS_OK : STATUS_CLIENT_RECONNECT_REQUIRED;
		final List<LeaderboardScore> result = new ArrayList<LeaderboardScore>();
		if (status == STATUS_OK && leaderboards.containsKey(leaderboardId)) {
			result.addAll(leaderboards.get(leaderboardId).values());
			Collections.sort(result, new Comparator<LeaderboardScore>() {
				@Override
				public int compare(LeaderboardScore a, LeaderboardScore b) {
					return Long.compare(b.getRawScore(), a.getRawScore());
				}
			});
		}
		// The page starts at the best score on the board rather than around the current player, as
		// the real player-centred load does.
		final List<LeaderboardScore> page = result.subList(0, Math.min(maxResults, result.size()));
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				listener.onLeaderboardScoresLoaded(status, new LeaderboardBuffer(Collections.singletonList(leaderboardId)),
						new LeaderboardScoreBuffer(page));
			}
		});
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
				.putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
	}

	public Intent getAchievementsIntent() {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	public void unlockAchievementImmediate(OnAchievementUpdatedListener listener, String achievementId) {
		updateAchievement(listener, achievementId, -1);
	}

	public void incrementAchievementImmediate(OnAchievementUpdatedListener listener, String achievementId, int numSteps) {
		updateAchievement(listener, achievementId, numSteps);
	}

	private void updateAchievement(final OnAchievementUpdatedListener listener, final String achievementId, int steps) {
		Achievement achievement = achievements.get(achievementId);
		final int status = currentPlayer == null ? STATUS_CLIENT_RECONNECT_REQUIRED
				: achievement == null ? STATUS_ACHIEVEMENT_UNKNOWN : STATUS_OK;
		if (status == STATUS_OK && achievement.getState() != Achievement.STATE_UNLOCKED) {
			if (steps < 0) {
				achievement.unlock();
			} else {
				achievement.increment(steps);
			}
			if (achievement.getState() == Achievement.STATE_UNLOCKED) {
				// An unlock shows a plain toast with fixed text at the gravity given to
				// setGravityForPopups, in place of the Play games achievement popup.
				Toast popup = Toast.makeText(context, "Achievement unlocked", Toast.LENGTH_SHORT);
				popup.setGravity(popupGravity, 0, 0);
				popup.show();
			}
		}
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				listener.onAchievementUpdated(status, achievementId);
			}
		});
	}

	public void loadAchievements(final OnAchievementsLoadedListener listener, boolean forceReload) {
		final int status = currentPlayer != null ? STATUS_OK : STATUS_CLIENT_RECONNECT_REQUIRED;
		final List<Achievement> result = new ArrayList<Achievement>();
		if (status == STATUS_OK) {
			result.addAll(achievements.values());
		}
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				listener.onAchievementsLoaded(status, new AchievementBuffer(result));
			}
		});
	}
}
