/*
 * Tests DialogManager with the info-dialog backend. Module "about" is set up with a title, a
 * message, a back button, a policy button and a policy URL. show() requests dialog 0, idles the
 * looper and returns the latest AlertDialog. Button presses reach the native side through a shadow
 * that records the module and the button number.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.TestGame;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DialogManagerTest.ShadowDialogManager.class)
public class DialogManagerTest {

	@Implements(DialogManager.class)
	public static class ShadowDialogManager {
		@Implementation protected static void jniFireOnDialogButtonClicked(String module, int button) { TestGame.record("button", module, button); }
	}

	private Application game;

	@Before
	public void startGame() {
		game = TestGame.start();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("about.info.title", "About");
		params.put("about.info.message", "Made by us");
		params.put("about.info.back.button", "Back");
		params.put("about.info.policy.button", "Privacy");
		// The policy URL key carries an "android." prefix before the module name.
		params.put("android.about.info.policy.url", "http://example.com/privacy");
		DialogManager.init("com.hg.android.cocos2dx.hgutil.DialogBackendInfoDialog", "about", params);
	}

	private AlertDialog show() {
		DialogManager.requestDialog("about", 0);
		TestGame.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void policyButtonReportsZeroAndOpensThePolicy() {
		AlertDialog dialog = show();
		assertEquals("About", shadowOf(dialog).getTitle().toString());
		assertEquals("Made by us", shadowOf(dialog).getMessage().toString());
		assertEquals("Back", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// The policy button is the negative one: it reports button 0 and opens the URL.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestGame.idle();
		assertEquals("[button about 0]", TestGame.natives.toString());
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals("http://example.com/privacy", intent.getDataString());
	}

	@Test
	public void policyButtonWithoutABrowserOnlyReportsZero() {
		// With checkActivities on, Robolectric throws when no activity resolves an intent; the
		// click must still report 0.
		shadowOf(game.getApplication()).checkActivities(true);
		show().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestGame.idle();
		assertEquals("[button about 0]", TestGame.natives.toString());
	}

	@Test
	public void backButtonAndCancelReportOne() {
		show().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestGame.idle();
		// Cancelling the dialog reports 1 like the back button, and neither opens anything.
		show().cancel();
		TestGame.idle();
		assertEquals("[button about 1, button about 1]", TestGame.natives.toString());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void disposedModuleShowsNothing() {
		// After dispose, requesting a dialog for the module shows none.
		DialogManager.dispose("about");
		DialogManager.requestDialog("about", 0);
		TestGame.idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
