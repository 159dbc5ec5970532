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

		// Any value other than "portrait" gives landscape, a missing or misspelled one included.
		if ("portrait".equals(getString(R.string.moregames_webview_source_orientation))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// The layout must be set before the lookups below, or findViewById returns null.
		setContentView(R.layout.moregames);

		WebView webView = (WebView) findViewById(R.id.webView);
		// The string is loaded as it is; nothing is appended here.
		webView.loadUrl(getString(R.string.moregames_webview_url_prefix));

		findViewById(R.id.playButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the same resources as Main's start without the intro
				MoreGamesActivityListener listener = Main.createMoreGamesListener(MoreGamesWebActivity.this);
				// Without a listener the button goes straight to the game activity.
				if (listener != null) {
					listener.onWebviewButton(v);
				} else {
					Main.switchActivity(Main.getGameActivityClass(MoreGamesWebActivity.this));
				}
			}
		});
	}
}
