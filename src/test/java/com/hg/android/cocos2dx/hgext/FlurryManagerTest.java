/*
 * Robolectric test that FlurryManager passes the session and events on to FlurryAgent. The agent's
 * calls are read back from the log entries under the tag "FlurryAgent", in the order they were
 * made.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;

import com.hg.android.cocos2dx.TestGame;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlurryManagerTest {

	@Test
	public void sessionAndEventsReachFlurry() {
		TestGame.start();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("level", "3");

		// Starting the session first sets logging on, a 30000 ms session continuation and capture
		// of uncaught exceptions, then calls onStartSession with the key.
		FlurryManager.startFlurrySession("flurry-key");
		FlurryManager.logEvent("start");
		FlurryManager.logEvent("boss", true);
		FlurryManager.logEvent("won", params);
		// Each overload is logged with what it adds: the boolean as "timed=true", the map in
		// LinkedHashMap insertion order.
		FlurryManager.logEvent("shop", params, true);
		FlurryManager.endTimedEvent("boss");
		FlurryManager.endFlurrySession();

		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			calls.add(item.msg);
		}
		assertEquals("[setLogEnabled true, setLogEvents true, setLogLevel 2, setContinueSessionMillis 30000,"
				+ " setCaptureUncaughtExceptions true, onStartSession Application flurry-key, logEvent start,"
				+ " logEvent boss timed=true, logEvent won {level=3}, logEvent shop {level=3} timed=true,"
				+ " endTimedEvent boss, onEndSession Application]", calls.toString());
	}
}
