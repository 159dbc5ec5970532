/*
 * Stand-in for the game services sign-in helper (com.google.games.GameHelper), a sign-in
 * service that is not rebuilt here. Signing in needs no account: it signs in one local player,
 * whose avatar is the application's icon, and keeps that across the activity's stop and start
 * until signOut.
 */
package com.google.games;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;

public class GameHelper {

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_APPSTATE = 4;

	private final Activity activity;
	private final int requestCodeResolve;
	private String unknownErrorMessage = "";
	private GameHelperListener listener;
	private GamesClient gamesClient;
	private AppStateClient appStateClient;
	private boolean connected;
	private boolean signedIn;

	public GameHelper(Activity activity, int requestCodeResolve, int requestCodeUnused) {
		this.activity = activity;
		this.requestCodeResolve = requestCodeResolve;
	}

	public void setUnknownErrorMessage(String message) {
		unknownErrorMessage = message;
	}

	public void setup(GameHelperListener listener, int clients) {
		this.listener = listener;
		if ((clients & CLIENT_GAMES) != 0) {
			gamesClient = new GamesClient(activity);
		}
		if ((clients & CLIENT_APPSTATE) != 0) {
			appStateClient = new AppStateClient();
		}
	}

	/** Connects; a player who signed in before is signed in again. */
	public void onStart(Activity activity) {
		connected = true;
		if (signedIn) {
			succeed();
		}
	}

	public void onStop() {
		connected = false;
	}

	public boolean isSignedIn() {
		return connected && signedIn;
	}

	public GamesClient getGamesClient() {
		return gamesClient;
	}

	public AppStateClient getAppStateClient() {
		return appStateClient;
	}

	public void beginUserInitiatedSignIn() {
		if (gamesClient == null || !connected) {
			new AlertDialog.Builder(activity).setMessage(unknownErrorMessage).setNeutralButton(android.R.string.ok, null).show();
			listener.onSignInFailed();
			return;
		}
		signedIn = true;
		succeed();
	}

	private void succeed() {
		Uri icon = Uri.parse("android.resource://" + activity.getPackageName() + "/drawable/icon");
		gamesClient.signIn(new Player("local_player", "Local player", icon));
		listener.onSignInSucceeded();
	}

	public void signOut() {
		signedIn = false;
		if (gamesClient != null) {
			gamesClient.signOut();
		}
	}

	/** The result of a resolution this helper started: signed in when it went through. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != requestCodeResolve) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && gamesClient != null) {
			signedIn = true;
			succeed();
		} else {
			listener.onSignInFailed();
		}
	}
}
