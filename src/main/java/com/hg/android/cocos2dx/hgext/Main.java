package com.hg.android.cocos2dx.hgext;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.R;
import com.hg.android.cocos2dx.hgutil.Configuration;
import com.hg.android.cocos2dx.moregames.MoreGamesActivityListener;
import com.hg.android.cocos2dx.moregames.MoreGamesWebActivity;

/**
 * Implements an Activity Group that can run either the MoreGames WebView or the
 * game itself.
 */
public class Main extends ActivityGroup {
	/**
	 * Read by other activities to lock orientation; unknown config values fall back to landscape.
	 */
	public static int gameOrientation;

	/** Class of activity started for the WebView */
	public static final Class<? extends Activity> moreGamesActivityClass = MoreGamesWebActivity.class;

	/**
	 * Class of activity started for the game. This is game specific (Application
	 * class of the game).
	 */
	public static final Class<? extends Activity> gameActivityClass = Application.class;

	/**
	 * Each local activity gets a new id, so an id is never reused after destroyActivity.
	 */
	private static int activityID = 0;

	private static Main instance;

	/**
	 * Intent to be applied at the end of onCreate to allow starting new
	 * Activities when the first Activity starts
	 */
	private Intent pendingIntent;
	/**
	 * Flag is set if a new Activity is started immediately in onCreate() so it
	 * can be ignored.
	 */
	private boolean switchedStartingActivity;
	/** Set while the first Activity is initially starting up. */
	private boolean isActivityStarting;

	/**
	 * Contains the main view of the currently running activity.
	 */
	private View contentView;

	/** Stores the last active page name */
	private String mLastPageName = null;



	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		instance = this;

		// The load order matters: the C++ runtime has to be loaded before the libraries that link
		// against it, and main last.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("ImmEmulatorJ");

		try {
			// Box2D is optional; games without it still start.
			System.loadLibrary("box2d");
		} catch (Throwable t) {
			Log.w("cc", "Box2D library not available", t);
		}

		System.loadLibrary("main");

		gameOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		String gameOrientationStr = getString(R.string.moregames_webview_game_orientation);
		if ("portrait".equals(gameOrientationStr)) {
			gameOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if ("landscape".equals(gameOrientationStr)) {
			gameOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			Log.w("MoreGames", "Unknown orientation: " + gameOrientationStr);
			gameOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// While this flag is set, switchActivity only stores the intent, because the group cannot
		// swap activities in the middle of onCreate.
		isActivityStarting = true;
		switchedStartingActivity = false;

		// start more games (or game)
		String packageName = getApplication().getPackageName();
		Application.setupResourcePath(this, packageName);


		if (Configuration.hasMoregamesIntro()) {
			// Start more games by default
			Window w = getLocalActivityManager().startActivity(String.valueOf(activityID++),
					new Intent(Main.this, moreGamesActivityClass));
			// If the started activity already called switchActivity, its window would be replaced,
			// so it is not shown.
			if (!switchedStartingActivity) {
				registerContentView(w.getDecorView());
			}
		} else {
			// Without the more games intro we start the game directly

			MoreGamesActivityListener mgListener = createMoreGamesListener(this);

			if (mgListener != null) {
				// A configured listener decides what starts; it is called with a null view.
				mgListener.onWebviewButton(null);
			} else {
				Window w = getLocalActivityManager().startActivity(String.valueOf(activityID++),
						new Intent(Main.this, getGameActivityClass(this)));
				if (!switchedStartingActivity) {
					registerContentView(w.getDecorView());
				}
			}
		}

		if (Configuration.hasFacebook()) {
			// Facebook: give the facebook library a chance to initialize
			CCFacebook.onCreate(this, savedInstanceState);
		}

		isActivityStarting = false;

		// Applies the last switch requested during start-up, once the group is ready.
		if (pendingIntent != null) {
			setRequestedOrientation(gameOrientation);
			switchActivity(pendingIntent);
			pendingIntent = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	//return mLastPageName
	public String getLastPageName() {
		return mLastPageName;		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (Configuration.hasFacebook()) {
			// Facebook: give the facebook library a chance to uninitialize
			CCFacebook.onDestroy();
		}

		// Ends the process so that native singletons and libraries do not outlive the group.
		System.exit(0);
	}

	public static Main getInstance() {
		return instance;
	}

	/**
	 * The listener named by moregames_webview_activity_listener; null for "none" or a class that
	 * cannot be made. The game start without the intro and the more games button use it.
	 */
	public static MoreGamesActivityListener createMoreGamesListener(Context context) {
		MoreGamesActivityListener mgListener = null;
		String listenerClass = context.getResources().getString(R.string.moregames_webview_activity_listener);
		if (!"none".equals(listenerClass)) {
			try {
				@SuppressWarnings("unchecked")
				Class<MoreGamesActivityListener> clazz = (Class<MoreGamesActivityListener>) Class.forName(listenerClass);
				mgListener = clazz.newInstance();
			} catch (Exception e) {
				// Exception thrown, mgListener therefore null
			}
		}
		return mgListener;
	}

	/** Allow game specific Activity class for default game start */
	public static Class<? extends Activity> getGameActivityClass(Context context) {
		Class<? extends Activity> activityClass = null;
		String activityClassName = context.getResources().getString(R.string.moregames_webview_game_activity_class);
		if (!"none".equals(activityClassName)) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(activityClassName);
				activityClass = clazz;
			} catch (Exception e) {
				// Exception thrown, activityClass therefore null
			}
		}
		if (activityClass == null) {
			activityClass = gameActivityClass;
		}
		return activityClass;
	}

	public static void switchActivity(Class<? extends Activity> nextActivity) {
		switchActivity(new Intent(instance, nextActivity));
	}

	/**
	 * Before onCreate finishes, only the last intent is kept; after that, the running activity is
	 * destroyed before the new one starts.
	 */
	public static void switchActivity(Intent i) {
		instance.switchedStartingActivity = true;
		if (instance.isActivityStarting) {
			if (instance.pendingIntent != null) {
				Log.w("cc", "Overriding Pending Intent: " + instance.pendingIntent);
			}
			instance.pendingIntent = i;
		} else {
			LocalActivityManager m = instance.getLocalActivityManager();
			String runningActivity = m.getCurrentId();
			m.destroyActivity(runningActivity, true);

			// Set again so that nested switchActivity calls from the new activity's onCreate are
			// deferred, then applied once it has started.
			instance.pendingIntent = null;
			instance.isActivityStarting = true;
			Window w = m.startActivity(String.valueOf(activityID++), i);
			instance.isActivityStarting = false;
			if (instance.pendingIntent != null) {
				switchActivity(instance.pendingIntent);
				return;
			}

			// The child may not get a focus event on its own after the swap, so one is sent by
			// hand.
			instance.getCurrentActivity().onWindowFocusChanged(true);
			instance.registerContentView(w.getDecorView().getRootView());

			instance.setWakeLock();
		}
	}

	private void setWakeLock() {
		if (contentView != null) {
			contentView.setKeepScreenOn(!Configuration.getOverrideSleepMode());
		}
	}

	/**
	 * The low-profile flag and the action bar exist from Honeycomb (API 11) on, so both are
	 * guarded by the SDK check.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void registerContentView(View v) {
		contentView = v;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			instance.contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		setContentView(v);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
			getActionBar().hide();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (Configuration.hasFacebook()) {
			CCFacebook.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (Configuration.hasFacebook()) {
			CCFacebook.onActivityResult(this, requestCode, resultCode, data);
		}
	}

}
