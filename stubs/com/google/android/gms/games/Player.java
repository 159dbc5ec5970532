/*
 * Stand-in for Google Play game services (com.google.android.gms), a sign-in service and a
 * game's server that are not rebuilt here. It keeps one signed-in local player and the scores and
 * achievements it was given in memory, and answers on the main thread.
 */
package com.google.android.gms.games;

import android.net.Uri;

public class Player {

	private final String playerId;
	private final String displayName;
	private final Uri iconImageUri;

	public Player(String playerId, String displayName, Uri iconImageUri) {
		this.playerId = playerId;
		this.displayName = displayName;
		this.iconImageUri = iconImageUri;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Uri getIconImageUri() {
		return iconImageUri;
	}
}
