package com.hg.android.cocos2dx.moregames;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.hg.android.cocos2dx.R;
import com.hg.android.cocos2dx.hgext.Main;

/**
 * Shows the more games page before the game; its play button hands on to the configured listener
 * or switches to the game activity.
 */
public class MoreGamesWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ("portrait".equals(getString(R.string.moregames_webview_source_orientation))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		setContentView(R.layout.moregames);

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(getString(R.string.moregames_webview_url_prefix));

		findViewById(R.id.playButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the same resources as Main's start without the intro: a named listener, else the
				// named game activity, else the default one
				MoreGamesActivityListener listener = null;
				Class<? extends Activity> activityClass = Main.gameActivityClass;
				try {
					String listenerClass = getString(R.string.moregames_webview_activity_listener);
					if (!"none".equals(listenerClass)) {
						listener = (MoreGamesActivityListener) Class.forName(listenerClass).newInstance();
					}
				} catch (Exception e) {
					// Exception thrown, listener therefore null
				}
				try {
					String activityClassName = getString(R.string.moregames_webview_game_activity_class);
					if (!"none".equals(activityClassName)) {
						activityClass = Class.forName(activityClassName).asSubclass(Activity.class);
					}
				} catch (Exception e) {
					// Exception thrown, the default game activity stays
				}
				if (listener != null) {
					listener.onWebviewButton(v);
				} else {
					Main.switchActivity(activityClass);
				}
			}
		});
	}
}
