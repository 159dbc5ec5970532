package com.hg.android.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.hg.android.cocos2dx.hgext.ChartboostManager;
import com.hg.android.cocos2dx.hgext.Main;
import com.hg.android.cocos2dx.hgutil.Configuration;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity that Main starts. It hands every lifecycle call, activity result and the
 * back key to the PluginRegistry.
 */
public class Application extends Cocos2dxActivity {

	/**
	 * Null until the activity's onCreate has run; holds the newest instance after that.
	 */
	private static Application instance;

	public static Application getInstance() {
		return instance;
	}

	/**
	 * Reads the package's application meta-data, which the game's Configuration is made of.
	 */
	public static void setupResourcePath(Activity activity, String packageName) {
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Configuration.init(info.metaData);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("cc", "Package not found: " + packageName, e);
			// With no meta-data, every Configuration getter returns its default.
			Configuration.init(null);
		}
	}

	public void setKeepScreenOn(final boolean keepOn) {
		// Views may only be touched on the UI thread, so this can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.layout).setKeepScreenOn(keepOn);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setRequestedOrientation(Main.gameOrientation);
		// The layout is set before PluginRegistry.onCreate, so it is in place when plugins start.
		setContentView(R.layout.main);
		PluginRegistry.onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// ChartboostManager is handed on to only once the native side registered it
		if (ChartboostManager.isActivated()) {
			ChartboostManager.onStart();
		}
		PluginRegistry.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PluginRegistry.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PluginRegistry.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PluginRegistry.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (ChartboostManager.isActivated()) {
			ChartboostManager.onStop();
		}
		PluginRegistry.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PluginRegistry.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PluginRegistry.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// an interstitial that Chartboost shows takes the back key first
		if (!(ChartboostManager.isActivated() && ChartboostManager.onBackPressed()) && !PluginRegistry.onBackClicked()) {
			super.onBackPressed();
		}
	}
}
