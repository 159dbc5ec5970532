package com.hg.android.cocos2dx;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.UnpaidBillingStore;

import com.hg.android.cocos2dx.hgext.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starts the program as its launcher does, with Robolectric as the host, and prints what Main
 * started. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class MainRunner {

	@Test
	public void start() {
		// the host binds the stand-in store for the billing module, with an example catalogue
		UnpaidBillingStore store = new UnpaidBillingStore(RuntimeEnvironment.getApplication());
		store.addItem("gold_100", "100 Gold", "0.99 EUR");
		// The billing bind intent is answered with this store, so the billing module connects
		// in-process with the catalogue above.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), store);

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// This is the child activity Main started, which ShadowLocalActivityManager keeps as the
		// group's current activity.
		Activity running = main.getCurrentActivity();
		// The running activity must contain R.id.layout, or findViewById returns null and this
		// line throws.
		System.out.println("Main started " + running.getClass().getName()
				+ " (package " + running.getPackageName() + ", orientation " + running.getRequestedOrientation()
				+ ", content " + running.getResources().getResourceEntryName(running.findViewById(R.id.layout).getId()) + ")");
	}
}
