/*
 * Checks Utility's static helpers under Robolectric: the device id stored in shared preferences,
 * the rate-me market intent, and the typed property getters. The getters read a module's string
 * map, look first under an "android." prefix when asked to, and fall back to a default.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.hgext.Main;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@Test
	public void uuidIsKeptAcrossCalls() {
		// Setting up Main first gives Application.getInstance() an instance, which Utility and the
		// preference read below rely on.
		Robolectric.buildActivity(Main.class).setup();
		String uuid = Utility.getUuid();
		// 36 characters is the standard text form of a UUID: 32 hex digits and 4 hyphens.
		assertEquals(36, uuid.length());
		assertEquals(uuid, Utility.getUuid());
		// The id is kept under "UniqueIdent" in the "options" preferences, so the second call
		// returns the same value.
		assertEquals(uuid, Application.getInstance().getSharedPreferences("options", 0).getString("UniqueIdent", null));
	}

	@Test
	public void rateMeOpensTheMarketPage() {
		Robolectric.buildActivity(Main.class).setup();
		Utility.openRateMe();
		Intent intent = shadowOf(Application.getInstance()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The market URI ends with the application's package name.
		assertEquals("market://details?id=com.hg.gunsandglory3", intent.getDataString());
	}

	@Test
	public void propertiesPreferTheAndroidPrefix() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("module.key", "plain");
		params.put("android.module.key", "android");
		// With the flag true, "android.module.key" wins over "module.key"; with false the plain
		// key is used, and a missing key gives the default.
		assertEquals("android", Utility.getStringProperty("module.key", params, true, null));
		assertEquals("plain", Utility.getStringProperty("module.key", params, false, null));
		assertEquals("none", Utility.getStringProperty("module.other", params, true, "none"));

		params.put("module.count", "12");
		params.put("module.bad", "twelve");
		params.put("module.ratio", "0.5");
		params.put("module.flag", "true");
		assertEquals(12, Utility.getIntegerProperty("module.count", params, true, 3));
		// A value that does not parse gives the default: "twelve" yields 3 and 1f. The boolean
		// getter instead yields false even with a default of true.
		assertEquals(3, Utility.getIntegerProperty("module.bad", params, true, 3));
		assertEquals(0.5f, Utility.getFloatProperty("module.ratio", params, true, 1f), 0f);
		assertEquals(1f, Utility.getFloatProperty("module.bad", params, true, 1f), 0f);
		assertTrue(Utility.getBooleanProperty("module.flag", params, true, false));
		assertFalse(Utility.getBooleanProperty("module.bad", params, true, true));
	}
}
