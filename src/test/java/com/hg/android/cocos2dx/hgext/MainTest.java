/*
 * Robolectric tests for Main, an activity that hosts the game's screens and swaps the embedded
 * activity through the static Main.switchActivity. Each test starts Main through startMain or an
 * ActivityController. It then checks which activity is current, which views that activity inflated
 * and which PluginRegistry listeners were called. PluginRegistry is reached through static calls,
 * so its registrations outlive a single Main. Every test that registers a listener also removes
 * it, either inside the listener or after the last dispatch it needs. Flags put into
 * TestGame.metaData before startup select the more-games intro or the Facebook path.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.R;
import com.hg.android.cocos2dx.TestGame;
import com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener;
import com.hg.android.cocos2dx.hgutil.IBackkeyListener;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;
import com.hg.android.cocos2dx.moregames.MoreGamesActivityListener;
import com.hg.android.cocos2dx.moregames.MoreGamesWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Robolectric's setup() runs create, start and resume on Main, so the game activity is already
	 * embedded and current when the instance is returned.
	 */
	static Main startMain() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	@Test
	public void startsTheGameActivityInsideTheGroup() {
		Main main = startMain();

		Activity current = main.getCurrentActivity();
		assertTrue(current instanceof Application);
		// The embedded activity is the very object the static Application.getInstance returns, so
		// code reaching the game through that singleton talks to the hosted screen.
		assertSame(current, Application.getInstance());
		assertNotNull(current.findViewById(R.id.layout));
		// Both the static gameOrientation and the embedded activity's requested orientation must
		// be landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Main.gameOrientation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, current.getRequestedOrientation());
	}

	@Test
	public void switchActivityReplacesTheRunningActivity() {
		Main main = startMain();
		Activity game = main.getCurrentActivity();

		// No looper is idled after this call, so the old activity is destroyed and the new one
		// created within switchActivity itself.
		Main.switchActivity(MoreGamesWebActivity.class);

		assertTrue(game.isDestroyed());
		assertTrue(main.getCurrentActivity() instanceof MoreGamesWebActivity);
		assertNotNull(main.getCurrentActivity().findViewById(R.id.webView));
	}

	@Test
	public void switchRequestedDuringOnCreateIsAppliedAfterwards() {
		// The listener removes itself before switching, so it acts only once even though another
		// activity is then created.
		IActivityLifecycleListener switcher = new LifecycleAdapter() {
			@Override
			public void onCreate() {
				PluginRegistry.unregisterActivityLifecycleListener(this);
				Main.switchActivity(MoreGamesWebActivity.class);
			}
		};
		PluginRegistry.registerActivityLifecycleListener(switcher);

		Main main = startMain();

		// The switch requested while the first activity was still in onCreate has been carried out
		// by the time setup() returns.
		assertTrue(main.getCurrentActivity() instanceof MoreGamesWebActivity);
		assertTrue(Application.getInstance().isDestroyed());
		// After the deferred switch, Main keeps the orientation recorded in gameOrientation.
		assertEquals(Main.gameOrientation, main.getRequestedOrientation());
	}

	@Test
	public void switchRequestedByTheNewActivityIsAppliedAfterwards() {
		Main main = startMain();
		// Registered only after startup, so it reacts only to the activity that the switch below
		// creates.
		PluginRegistry.registerActivityLifecycleListener(new LifecycleAdapter() {
			@Override
			public void onCreate() {
				PluginRegistry.unregisterActivityLifecycleListener(this);
				Main.switchActivity(MoreGamesWebActivity.class);
			}
		});

		// The new game activity asks for the web screen from its own onCreate, while this switch
		// is still running; the nested request is carried out after it.
		Main.switchActivity(Application.class);

		assertTrue(main.getCurrentActivity() instanceof MoreGamesWebActivity);
		assertTrue(Application.getInstance().isDestroyed());
	}

	@Test
	public void listenersMayUnregisterWhileTheyAreCalled() {
		// Holds calls from both listener kinds in order; the expected list at the end shows that a
		// listener removing itself during dispatch does not stop the next one from being called.
		final List<String> events = new ArrayList<String>();
		startMain();
		IBackkeyListener once = new IBackkeyListener() {
			public boolean onBackPressed() {
				PluginRegistry.unregisterBackkeyListener(this);
				// List.add returns true, so this listener reports the back key as handled; "stays"
				// is still expected to run afterwards.
				return events.add("back once");
			}
		};
		IBackkeyListener stays = new IBackkeyListener() {
			public boolean onBackPressed() { return events.add("back"); }
		};
		PluginRegistry.registerBackkeyListener(once);
		PluginRegistry.registerBackkeyListener(stays);
		// The back press goes to the embedded game activity, which hands it to the registered
		// back-key listeners.
		Application.getInstance().onBackPressed();
		PluginRegistry.unregisterBackkeyListener(stays);

		IActivityLifecycleListener leaving = new LifecycleAdapter() {
			@Override
			public void onDestroy() {
				PluginRegistry.unregisterActivityLifecycleListener(this);
				events.add("destroy once");
			}
		};
		IActivityLifecycleListener staying = new LifecycleAdapter() {
			@Override
			public void onDestroy() { events.add("destroy"); }
		};
		PluginRegistry.registerActivityLifecycleListener(leaving);
		PluginRegistry.registerActivityLifecycleListener(staying);
		// Switching destroys the game activity, which reaches onDestroy of both registered
		// lifecycle listeners.
		Main.switchActivity(MoreGamesWebActivity.class);
		PluginRegistry.unregisterActivityLifecycleListener(staying);
		assertEquals(Arrays.asList("back once", "back", "destroy once", "destroy"), events);
	}

	@Test
	public void moreGamesIntroStartsTheWebScreenAndItsButtonStartsTheGame() {
		// With this flag, startup opens the web screen before the game.
		TestGame.metaData().putBoolean("hasMoregamesIntro", true);

		Main main = startMain();
		assertTrue(main.getCurrentActivity() instanceof MoreGamesWebActivity);

		// The play button of the intro replaces the web screen with the game activity.
		main.getCurrentActivity().findViewById(R.id.playButton).performClick();

		assertTrue(main.getCurrentActivity() instanceof Application);
		assertNotNull(Application.getInstance().findViewById(R.id.layout));
	}

	@Test
	public void playButtonHandsOnToTheNamedListener() {
		TestGame.metaData().putBoolean("hasMoregamesIntro", true);
		Main main = startMain();
		final Activity web = main.getCurrentActivity();
		// the game's own resources name a listener
		final Resources shipped = web.getResources();
		// The replacement Resources answers only the listener string with PlayListener's class
		// name and passes every other id to the real resources.
		ReflectionHelpers.setField(web, "mResources", new Resources(shipped.getAssets(), shipped.getDisplayMetrics(), shipped.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.moregames_webview_activity_listener ? PlayListener.class.getName() : shipped.getString(id);
			}
		});

		View button = web.findViewById(R.id.playButton);
		button.performClick();

		// The click reached PlayListener with the button view, and the web screen stays current,
		// so no switch to the game happened.
		assertSame(button, PlayListener.pressed);
		assertSame(web, main.getCurrentActivity());
	}

	@Test
	public void groupStopAndRestartReachTheGameActivity() {
		final List<String> events = new ArrayList<String>();
		// The controller is kept so the test can drive Main's own lifecycle afterwards.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		// Only stop, restart and resume are overridden, so pause and start leave no entry.
		IActivityLifecycleListener recorder = new LifecycleAdapter() {
			@Override
			public void onStop() { events.add("stop"); }
			@Override
			public void onRestart() { events.add("restart"); }
			@Override
			public void onResume() { events.add("resume"); }
		};
		PluginRegistry.registerActivityLifecycleListener(recorder);

		// Stopping Main has to reach the embedded game activity's listeners.
		controller.pause().stop();
		assertEquals(Arrays.asList("stop"), events);
		// restart() then resume() add exactly the restart and resume entries.
		controller.restart().resume();
		PluginRegistry.unregisterActivityLifecycleListener(recorder);
		assertEquals(Arrays.asList("stop", "restart", "resume"), events);
	}

	@Test
	public void facebookSessionFollowsTheGroup() {
		TestGame.metaData().putBoolean("hasFacebook", true);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		// a sign-in that went through, then the group's state is saved
		shadowOf(controller.get()).callOnActivityResult(0xface, Activity.RESULT_OK, null);
		Bundle state = new Bundle();
		// The saved Bundle must hold true under the session key after the successful result was
		// passed to Main.
		controller.saveInstanceState(state);
		assertTrue(state.getBoolean("com.facebook.UiLifecycleHelper.session"));
	}

	/**
	 * The static pressed field keeps the clicked view for the assertion, because the test holds no
	 * instance of this listener.
	 */
	public static class PlayListener implements MoreGamesActivityListener {
		static View pressed;

		public void onWebviewButton(View view) {
			pressed = view;
		}
	}

	/**
	 * No-op implementation of all seven callbacks, so anonymous subclasses override only the ones
	 * they record or act on.
	 */
	static class LifecycleAdapter implements IActivityLifecycleListener {
		public void onCreate() {}
		public void onDestroy() {}
		public void onPause() {}
		public void onRestart() {}
		public void onResume() {}
		public void onStart() {}
		public void onStop() {}
	}
}
