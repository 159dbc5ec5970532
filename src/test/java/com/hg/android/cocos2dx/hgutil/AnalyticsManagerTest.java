/*
 * Tests AnalyticsManager with the Google backend, reading the sent hits back from log lines under
 * the GoogleAnalytics tag. hits() keeps only lines for the tracker "UA-1", strips that prefix and
 * clears the log, so each call returns only the hits since the previous one. Durations come from
 * main-looper time advanced by wait, which makes them exact. Every test uses module "ga", which is
 * disposed afterwards.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hg.android.cocos2dx.TestGame;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

	private static final String BACKEND = "com.hg.android.cocos2dx.hgutil.AnalyticsBackendGoogle";

	@Before
	public void startGame() {
		TestGame.start();
	}

	@After
	public void disposeModule() {
		AnalyticsManager.dispose("ga");
	}

	/**
	 * Both keys are prefixed with the module name; manual decides whether the caller or the
	 * activity lifecycle times the session.
	 */
	private static HashMap<String, String> params(boolean manual) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ga.google.application.identifier", "UA-1");
		params.put("ga.google.manual.session.management", String.valueOf(manual));
		return params;
	}

	private static void wait(int millis) {
		// Advances the paused main looper's clock, so a timed event ended after wait(1500) reports
		// exactly 1500.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static List<String> hits() {
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			if (item.msg.startsWith("UA-1 ")) {
				// substring(5) drops the five characters "UA-1 ".
				hits.add(item.msg.substring(5));
			}
		}
		ShadowLog.clear();
		return hits;
	}

	@Test
	public void eventsAndViewsAreSent() {
		AnalyticsManager.init(BACKEND, "ga", params(true));
		LinkedHashMap<String, String> event = new LinkedHashMap<String, String>();
		event.put("weapon", "cannon");
		event.put("unit", "rifle");

		AnalyticsManager.logEvent("ga", "start");
		AnalyticsManager.logEventWithValue("ga", "gold", 50);
		AnalyticsManager.logEventWithParameters("ga", "buy", event);
		AnalyticsManager.logEventWithParametersAndValue("ga", "sell", event, 7);
		AnalyticsManager.enterView("ga", "Shop");
		// An unknown module sends nothing, so no "lost" hit appears.
		AnalyticsManager.logEvent("unknown", "lost");

		// An event without parameters repeats its name and sends null, for example "start start
		// null 0". An event with parameters sends one hit per entry in insertion order, all with
		// the same value.
		assertEquals("[event start start null 0, event gold gold null 50, event buy weapon cannon 0,"
				+ " event buy unit rifle 0, event sell weapon cannon 7, event sell unit rifle 7, view Shop]",
				hits().toString());
	}

	@Test
	public void modulesOfOneTypeShareTheBackendUntilDisposed() {
		HashMap<String, String> params = params(true);
		params.put("stats.google.application.identifier", "UA-1");
		params.put("stats.google.manual.session.management", "true");
		AnalyticsManager.init(BACKEND, "ga", params);
		// Both modules use the same backend class, yet the event logged on "ga" is sent only once,
		// and after "stats" is disposed its event sends nothing.
		AnalyticsManager.init(BACKEND, "stats", params);

		AnalyticsManager.logEvent("ga", "first");
		AnalyticsManager.dispose("stats");
		AnalyticsManager.logEvent("stats", "second");

		assertEquals("[event first first null 0]", hits().toString());
	}

	@Test
	public void timedEventsSendTheirDuration() {
		AnalyticsManager.init(BACKEND, "ga", params(true));
		LinkedHashMap<String, String> event = new LinkedHashMap<String, String>();
		event.put("map", "desert");
		event.put("mode", "hard");

		AnalyticsManager.logTimedEvent("ga", "level");
		AnalyticsManager.logTimedEventWithParameters("ga", "battle", event);
		wait(1500);
		AnalyticsManager.endTimedEvent("ga", "level");
		AnalyticsManager.endTimedEvent("ga", "battle");
		// Ending an already ended timed event sends no further hit.
		AnalyticsManager.endTimedEvent("ga", "battle");

		// Without parameters the timing hit carries the name as key and an empty value; with
		// parameters it sends one hit per entry.
		assertEquals("[timing level 1500 level , timing battle 1500 map desert, timing battle 1500 mode hard]",
				hits().toString());
	}

	@Test
	public void manualSessionIsTimedByTheCaller() {
		AnalyticsManager.init(BACKEND, "ga", params(true));
		// Pausing a session that was never resumed sends nothing.
		AnalyticsManager.pauseSession("ga");
		assertEquals("[]", hits().toString());

		AnalyticsManager.resumeSession("ga");
		AnalyticsManager.logTimedEvent("ga", "level");
		wait(2000);
		// A second resume does not restart the clock: the session counts from the first resume,
		// 2000 plus 1000 giving 3000.
		AnalyticsManager.resumeSession("ga");
		wait(1000);
		AnalyticsManager.pauseSession("ga");
		// The second pause sends no extra session hit.
		AnalyticsManager.pauseSession("ga");
		// open timed events end with the session
		assertEquals("[timing level 3000 level , timing Session 3000 Session null]", hits().toString());
	}

	@Test
	public void activityPauseAndResumeDriveTheSession() {
		// With manual set to false, the activity's pause and resume start and end the session.
		AnalyticsManager.init(BACKEND, "ga", params(false));
		wait(4000);
		TestGame.main.pause();
		// The third log line under the tag shows the backend being told the activity stopped.
		assertEquals("activityStop Application", ShadowLog.getLogsForTag("GoogleAnalytics").get(2).msg);
		assertEquals("[timing Session 4000 Session null]", hits().toString());
		TestGame.main.resume();
		wait(1000);
		// Disposing ends the open session and sends its 1000 ms; a pause afterwards sends nothing.
		AnalyticsManager.dispose("ga");
		assertEquals("[timing Session 1000 Session null]", hits().toString());
		TestGame.main.pause();
		assertEquals("[]", hits().toString());
	}

	@Test(expected = RuntimeException.class)
	public void missingApplicationIdentifierFails() {
		// A module without its application identifier must fail at init.
		AnalyticsManager.init(BACKEND, "ga", new HashMap<String, String>());
	}
}
