/*
 * Stand-in for Google Play game services (com.google.android.gms), a sign-in service and a
 * game's server that are not rebuilt here. It keeps one signed-in local player and the scores and
 * achievements it was given in memory, and answers on the main thread.
 */
package com.google.android.gms.games.achievement;

public class Achievement {

	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	private final String achievementId;
	private final int totalSteps;
	private int currentSteps;
	private boolean unlocked;

	/** An achievement of the game; totalSteps is 0 for one that is not incremental. */
	public Achievement(String achievementId, int totalSteps) {
		this.achievementId = achievementId;
		this.totalSteps = totalSteps;
	}

	public String getAchievementId() {
		return achievementId;
	}

	public int getType() {
		return totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
	}

	public int getState() {
		return unlocked ? STATE_UNLOCKED : STATE_REVEALED;
	}

	public int getCurrentSteps() {
		return currentSteps;
	}

	public int getTotalSteps() {
		return totalSteps;
	}

	/** Steps reaching the total unlock it. */
	public void increment(int steps) {
		currentSteps = Math.min(totalSteps, currentSteps + steps);
		unlocked |= currentSteps == totalSteps;
	}

	public void unlock() {
		currentSteps = totalSteps;
		unlocked = true;
	}
}
