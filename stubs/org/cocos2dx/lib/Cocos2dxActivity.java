/*
 * Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity).
 * The engine (GL surface, renderer, native loop) is not rebuilt: this keeps the running
 * activity and the screen density that the project's Java code reads.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class Cocos2dxActivity extends Activity {

	public static float screenDensity = 1.0f;

	private static Cocos2dxActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenDensity = metrics.density;
	}

	public static Cocos2dxActivity getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}
}
