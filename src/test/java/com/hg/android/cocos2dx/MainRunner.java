package com.hg.android.cocos2dx;

import android.app.Activity;

import com.hg.android.cocos2dx.hgext.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program as its launcher does, with Robolectric as the host, and prints what Main
 * started. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class MainRunner {

	@Test
	public void start() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Activity running = main.getCurrentActivity();
		System.out.println("Main started " + running.getClass().getName()
				+ " (package " + running.getPackageName() + ", orientation " + running.getRequestedOrientation()
				+ ", content " + running.getResources().getResourceEntryName(running.findViewById(R.id.layout).getId()) + ")");
	}
}
