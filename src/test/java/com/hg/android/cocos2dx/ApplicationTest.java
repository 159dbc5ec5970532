/*
 * Robolectric tests for how the game activity hands lifecycle callbacks, activity results and back
 * presses to the listeners registered in PluginRegistry. Each test builds Main through Robolectric
 * and has its listeners append to the calls list. It then checks the list's string form, so both
 * the order of the calls and how many there were are part of each assertion.
 */
package com.hg.android.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.hg.android.cocos2dx.hgext.Main;
import com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener;
import com.hg.android.cocos2dx.hgutil.IActivityResultListener;
import com.hg.android.cocos2dx.hgutil.IBackkeyListener;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;
import com.hg.android.cocos2dx.moregames.MoreGamesWebActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	/**
	 * JUnit makes a new instance for each test method, so this list starts empty in every test.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Test
	public void lifecycleReachesRegisteredListeners() {
		IActivityLifecycleListener listener = new IActivityLifecycleListener() {
			public void onCreate() { calls.add("create"); }
			public void onDestroy() { calls.add("destroy"); }
			public void onPause() { calls.add("pause"); }
			public void onRestart() { calls.add("restart"); }
			public void onResume() { calls.add("resume"); }
			public void onStart() { calls.add("start"); }
			public void onStop() { calls.add("stop"); }
		};
		PluginRegistry.registerActivityLifecycleListener(listener);
		// The same listener is registered twice, yet the expected list holds each event once, so a
		// repeated registration must not double the calls.
		PluginRegistry.registerActivityLifecycleListener(listener);
		try {
			Robolectric.buildActivity(Main.class).setup();
			// The switch away to the more games activity is what takes the game activity through
			// pause, stop and destroy in this test.
			Main.switchActivity(MoreGamesWebActivity.class);
		} finally {
			// Registration goes through static methods, so the listener is removed even when setup
			// fails, keeping it out of later tests.
			PluginRegistry.unregisterActivityLifecycleListener(listener);
		}
		assertEquals("[create, start, resume, pause, stop, destroy]", calls.toString());
	}

	@Test
	public void activityResultReachesOnlyTheListenerOfItsRequestCode() {
		Robolectric.buildActivity(Main.class).setup();
		Activity game = Application.getInstance();
		int first = PluginRegistry.registerActivityResultListener(new IActivityResultListener() {
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				calls.add("first " + requestCode + " " + resultCode + " " + data.getAction());
			}
		});
		int second = PluginRegistry.registerActivityResultListener(new IActivityResultListener() {
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				calls.add("second " + requestCode);
			}
		});
		// Request codes come out consecutively, so the second listener gets the first one's code
		// plus one.
		assertEquals(first + 1, second);
		// A null listener gets no request code and returns 0.
		assertEquals(0, PluginRegistry.registerActivityResultListener(null));

		Intent request = new Intent("request");
		game.startActivityForResult(request, first);
		// RESULT_OK is -1, which is why the expected entry reads "-1".
		shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent("answer"));
		PluginRegistry.unregisterActivityResultListener(first);
		// The listener for this code has just been unregistered, so the "again" result must reach
		// nobody.
		game.startActivityForResult(request, first);
		shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent("again"));

		assertEquals("[first " + first + " -1 answer]", calls.toString());
	}

	@Test
	public void backKeyGoesToListenersBeforeTheActivity() {
		Robolectric.buildActivity(Main.class).setup();
		Application game = Application.getInstance();
		IBackkeyListener handles = new IBackkeyListener() {
			public boolean onBackPressed() { calls.add("handles"); return true; }
		};
		IBackkeyListener ignores = new IBackkeyListener() {
			public boolean onBackPressed() { calls.add("ignores"); return false; }
		};
		PluginRegistry.registerBackkeyListener(handles);
		PluginRegistry.registerBackkeyListener(ignores);
		// Both listeners are called in registration order even though the first one returns true,
		// and the activity does not finish.
		game.onBackPressed();
		assertFalse(game.isFinishing());
		assertEquals("[handles, ignores]", calls.toString());

		PluginRegistry.unregisterBackkeyListener(handles);
		// With only the listener that returns false left, the press goes on to the activity, which
		// starts finishing.
		game.onBackPressed();
		PluginRegistry.unregisterBackkeyListener(ignores);
		assertTrue(game.isFinishing());
		// The finishing activity is still the one Application.getInstance returns.
		assertSame(game, Application.getInstance());
	}
}
