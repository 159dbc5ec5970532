package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.R;
import com.hg.android.cocos2dx.TestGame;
import com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;
import com.hg.android.cocos2dx.moregames.MoreGamesWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	static Main startMain() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	@Test
	public void startsTheGameActivityInsideTheGroup() {
		Main main = startMain();

		Activity current = main.getCurrentActivity();
		assertTrue(current instanceof Application);
		assertSame(current, Application.getInstance());
		assertNotNull(current.findViewById(R.id.layout));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Main.gameOrientation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, current.getRequestedOrientation());
	}

	@Test
	public void switchActivityReplacesTheRunningActivity() {
		Main main = startMain();
		Activity game = main.getCurrentActivity();

		Main.switchActivity(MoreGamesWebActivity.class);

		assertTrue(game.isDestroyed());
		assertTrue(main.getCurrentActivity() instanceof MoreGamesWebActivity);
		assertNotNull(main.getCurrentActivity().findViewById(R.id.webView));
	}

	@Test
	public void switchRequestedDuringOnCreateIsAppliedAfterwards() {
		IActivityLifecycleListener switcher = new LifecycleAdapter() {
			@Override
			public void onCreate() {
				PluginRegistry.unregisterActivityLifecycleListener(this);
				Main.switchActivity(MoreGamesWebActivity.class);
			}
		};
		PluginRegistry.registerActivityLifecycleListener(switcher);

		Main main = startMain();

		assertTrue(main.getCurrentActivity() instanceof MoreGamesWebActivity);
		assertTrue(Application.getInstance().isDestroyed());
		assertEquals(Main.gameOrientation, main.getRequestedOrientation());
	}

	@Test
	public void moreGamesIntroStartsTheWebScreenAndItsButtonStartsTheGame() {
		TestGame.metaData().putBoolean("hasMoregamesIntro", true);

		Main main = startMain();
		assertTrue(main.getCurrentActivity() instanceof MoreGamesWebActivity);

		main.getCurrentActivity().findViewById(R.id.playButton).performClick();

		assertTrue(main.getCurrentActivity() instanceof Application);
		assertNotNull(Application.getInstance().findViewById(R.id.layout));
	}

	@Test
	public void facebookSessionFollowsTheGroup() {
		TestGame.metaData().putBoolean("hasFacebook", true);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		// a sign-in that went through, then the group's state is saved
		shadowOf(controller.get()).callOnActivityResult(0xface, Activity.RESULT_OK, null);
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		assertTrue(state.getBoolean("com.facebook.UiLifecycleHelper.session"));
	}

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
