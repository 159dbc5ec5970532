package com.hg.android.cocos2dx.moregames;

import android.view.View;

/**
 * Decides what happens when the more games screen's button is pressed; Main calls it with a
 * null view when the game starts without the intro.
 */
public interface MoreGamesActivityListener {
	/**
	 * The view may be null, so implementations must not rely on it.
	 */
	public void onWebviewButton(View view);
}
