/*
 * Tests BillingManager with the Google Play backend against an UnpaidBillingStore, which is bound
 * in place of the Play billing service. Setup resets the backend map, lists one item in the store,
 * starts the game and initialises module "shop". That module has consumable gold_100, managed
 * no_ads and a developer key. Results arrive from another thread, so tests wait with sleep loops
 * or TestGame.awaitNatives. They idle the main looper so the service connection is delivered.
 * Native callbacks are recorded through a shadow, and each test disposes its modules at the end.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.UnpaidBillingStore;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.TestGame;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillingManagerTest.ShadowBillingManager.class)
public class BillingManagerTest {

	private static final String BACKEND = "com.hg.android.cocos2dx.hgutil.BillingBackendGooglePlay";

	@Implements(BillingManager.class)
	public static class ShadowBillingManager {
		@Implementation protected static void jniFireOnInAppPurchaseSupported(String module, boolean supported) { TestGame.record("supported", module, supported); }
		@Implementation protected static void jniFireOnFailedTransaction(String module, String item, int code) { TestGame.record("failed", module, item, code); }
		@Implementation protected static void jniFireOnCompleteTransaction(String module, String item) { TestGame.record("complete", module, item); }
		@Implementation protected static void jniFireOnRestoreTransaction(String module, String item) { TestGame.record("restored", module, item); }
		@Implementation protected static void jniFireOnReceivedItemInformation(String module, String item, String name, String price) { TestGame.record("item", module, item, name, price); }
		@Implementation protected static void jniFireOnReceivedItemInformationFinished(String module) { TestGame.record("finished", module); }
	}

	private Application game;
	private UnpaidBillingStore store;

	@Before
	public void startGameWithTheStore() {
		// a fresh backend, as in a new process
		ReflectionHelpers.setStaticField(BillingManager.class, "backendsByClass", new HashMap<String, BillingBackend>());
		store = new UnpaidBillingStore(RuntimeEnvironment.getApplication());
		store.addItem("gold_100", "100 Gold", "0.99 EUR");
		// Binding the billing intent for the vending package hands out the test store as the
		// service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		game = TestGame.start();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("shop.billingmanager.consumable.item.0", "gold_100");
		params.put("shop.billingmanager.managed.item.0", "no_ads");
		params.put("shop.googleplay.developer.key", "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA");
		// Item keys are prefixed with the module name and numbered from 0 per kind.
		BillingManager.init(BACKEND, "shop", params);
	}

	@Test
	public void workAskedBeforeTheStoreConnectsRunsInOrder() throws Exception {
		BillingManager.isBillingSupported("shop");
		BillingManager.requestItemInformation("shop");
		Thread.sleep(100);
		// Until the main looper is idled the service is not connected, so the queued requests
		// report nothing even after 100 ms.
		assertEquals("[]", TestGame.natives.toString());

		TestGame.idle();
		// Once connected, the queued work runs in call order; awaitNatives waits for the three
		// entries from the other thread.
		assertEquals("[supported shop true, item shop gold_100 100 Gold 0.99 EUR, finished shop]", TestGame.awaitNatives(3));
		BillingManager.dispose("shop");
	}

	/**
	 * Idles so the store is connected, then asks for a purchase and polls up to 500 times 10 ms
	 * for a new IntentSenderRequest. It sends that request, checks that the started buy screen
	 * names the item, and returns the request code for the result.
	 */
	private int purchase(String item) throws Exception {
		TestGame.idle();
		ShadowActivity shadow = shadowOf(game);
		ShadowActivity.IntentSenderRequest previous = shadow.getLastIntentSenderRequest();
		BillingManager.requestPurchase("shop", item);
		for (int i = 0; i < 500 && shadow.getLastIntentSenderRequest() == previous; i++) {
			Thread.sleep(10);
		}
		ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
		request.send();
		Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(item, buy.getStringExtra("productId"));
		return request.requestCode;
	}

	@Test
	public void cancelledPurchaseFailsWithCodeOne() throws Exception {
		int requestCode = purchase("gold_100");
		// A cancelled result reports the item with code 1.
		shadowOf(game).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, new Intent());
		assertEquals("[failed shop gold_100 1]", TestGame.natives.toString());
		BillingManager.dispose("shop");
	}

	@Test
	public void eachPurchaseStartsWithItsOwnItem() throws Exception {
		store.addItem("crate_large", "Large crate", "1.99 EUR");
		int requestCode = purchase("gold_100");
		shadowOf(game).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, new Intent());
		requestCode = purchase("crate_large");
		shadowOf(game).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, new Intent());
		// Each failure names the item of its own purchase, not the one bought before.
		assertEquals("[failed shop gold_100 1, failed shop crate_large 1]", TestGame.natives.toString());
		BillingManager.dispose("shop");
	}

	@Test
	public void unverifiedOrForeignPurchaseFailsWithCodeEight() throws Exception {
		int requestCode = purchase("gold_100");
		Intent forged = new Intent()
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gold_100\",\"purchaseToken\":\"t1\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		// The signature does not verify for this data, so the purchase fails with code 8.
		shadowOf(game).callOnActivityResult(requestCode, Activity.RESULT_OK, forged);
		// the request code is used up: a second result for it is ignored
		shadowOf(game).callOnActivityResult(requestCode, Activity.RESULT_OK, forged);

		requestCode = purchase("gold_100");
		forged.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"other\",\"purchaseToken\":\"t2\"}");
		// Purchase data for a different product than the one requested also fails with 8 and still
		// names gold_100.
		shadowOf(game).callOnActivityResult(requestCode, Activity.RESULT_OK, forged);
		requestCode = purchase("gold_100");
		// A result without data fails with 8 as well, giving three failures in all for four
		// results.
		shadowOf(game).callOnActivityResult(requestCode, Activity.RESULT_OK, null);
		assertEquals("[failed shop gold_100 8, failed shop gold_100 8, failed shop gold_100 8]", TestGame.natives.toString());
		BillingManager.dispose("shop");
	}

	@Test
	public void unknownItemFailsAtOnce() throws Exception {
		TestGame.idle();
		// The store lists only gold_100, so no_ads fails with code 8 without any buy screen being
		// started.
		BillingManager.requestPurchase("shop", "no_ads");
		assertEquals("[failed shop no_ads 8]", TestGame.awaitNatives(1));
		BillingManager.dispose("shop");
	}

	@Test
	public void restoreWithNothingOwnedFiresNothingAndLastDisposeUnbinds() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("extra.billingmanager.managed.item.0", "no_ads");
		BillingManager.init(BACKEND, "extra", params);
		TestGame.idle();
		// Nothing is owned, so restoring reports nothing and only the supported answer for "extra"
		// arrives.
		BillingManager.requestRestoreTransactions("shop");
		BillingManager.isBillingSupported("extra");
		assertEquals("[supported extra true]", TestGame.awaitNatives(1));

		BillingManager.dispose("shop");
		// Disposing one of two modules on the same backend leaves the store bound.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		BillingManager.dispose("extra");
		// Disposing the last module unbinds the store.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// The backend's worker thread must finish within a second after the last dispose.
			if (thread.getName().equals("BillingWorkerThread")) {
				thread.join(1000);
				assertTrue(!thread.isAlive());
			}
		}
	}
}
