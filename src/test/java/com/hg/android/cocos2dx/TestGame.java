package com.hg.android.cocos2dx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hg.android.cocos2dx.hgext.Main;
import com.sponsorpay.sdk.android.publisher.OfferWallActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as the launcher does and records what reaches the native side through the
 * tests' shadows.
 */
public class TestGame {

	/**
	 * Synchronized because shadows may record from worker threads while the test thread reads.
	 */
	public static final List<String> natives = Collections.synchronizedList(new ArrayList<String>());

	public static ActivityController<Main> main;

	public static Application start() {
		// Cleared on every start, so each test sees only its own calls.
		natives.clear();
		main = Robolectric.buildActivity(Main.class).setup();
		return Application.getInstance();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to five seconds for a worker thread to report this many native calls. */
	public static String awaitNatives(int count) throws InterruptedException {
		// 500 waits of 10 ms each make 5 s. The list is returned even with fewer entries than
		// count, so callers must check it.
		for (int i = 0; i < 500 && natives.size() < count; i++) {
			Thread.sleep(10);
		}
		return natives.toString();
	}

	/** Opens the stand-in offer wall of this intent and completes the offer with this title. */
	public static void completeOffer(Intent wall, String offer) {
		Activity activity = Robolectric.buildActivity(OfferWallActivity.class, wall).setup().get();
		ViewGroup offers = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Child 0 is skipped. Every offer whose text matches is clicked.
		for (int i = 1; i < offers.getChildCount(); i++) {
			if (((TextView) offers.getChildAt(i)).getText().equals(offer)) {
				offers.getChildAt(i).performClick();
			}
		}
	}

	/** The manifest's application meta-data, to change before the game starts. */
	public static Bundle metaData() {
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		// metaData is null when the manifest has none. The new bundle is stored back, so later
		// puts reach the game.
		if (info.applicationInfo.metaData == null) {
			info.applicationInfo.metaData = new Bundle();
		}
		return info.applicationInfo.metaData;
	}

	public static void record(Object... call) {
		StringBuilder line = new StringBuilder();
		for (Object part : call) {
			// Parts are joined with single spaces, e.g. record("failed", 1, 3) gives "failed 1 3".
			line.append(line.length() == 0 ? "" : " ").append(part);
		}
		natives.add(line.toString());
	}
}
