/*
 * Bridges the cocos2d-x native layer to the SponsorPay SDK. Each static entry point gets the
 * activity from Cocos2dxActivity and posts its SDK call onto the UI thread. The SDK answers
 * through the nested listeners, which log and forward results to the native jni* methods, tagged
 * with the appId of the original request. A device UUID kept in shared preferences serves as the
 * user id for every publisher call, and the token saved by register is reused by the coin and
 * unlock requests.
 */
package com.hg.android.cocos2dx.hgext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;
import com.sponsorpay.sdk.android.publisher.AbstractResponse;
import com.sponsorpay.sdk.android.publisher.InterstitialLoader;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;

import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SponsorPayManager {

	/**
	 * Set only by register and read by requestCoins and requestUnlockItems, so it stays null until
	 * register has run.
	 */
	private static String token;
	
	/**
	 * In-memory cache of the persisted id, so SharedPreferences is read at most once per process
	 * after the first call.
	 */
	private static UUID mUuid;
	
	private static final String P_DEVICE_UUID = "UniqueIdent";
	
	/**
	 * Lazily loads the id from the "options" preferences file. On a fresh install it creates a
	 * random UUID and commits it, so later launches reuse the same id. Needs Cocos2dxActivity's
	 * context to be available.
	 */
	public static UUID getUuid() {
		if (mUuid != null) {
			return mUuid;
		}
		SharedPreferences pref = Cocos2dxActivity.getContext().getSharedPreferences("options", Context.MODE_PRIVATE);
		String uuid = pref.getString(P_DEVICE_UUID, null);
		
		if (uuid != null) {
			mUuid = UUID.fromString(uuid);
		}
		else {
			// Only reached when nothing is stored. commit writes synchronously, so the id is on
			// disk before it is returned.
			mUuid = UUID.randomUUID();
			SharedPreferences.Editor e = pref.edit();
			e.putString(P_DEVICE_UUID, mUuid.toString());
			e.commit();
		}
		
		return mUuid;
	}
	
	public static void displayOfferWall(final String appId) {
		final Activity activity = (Activity)Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = SponsorPayPublisher.getIntentForOfferWallActivity(activity, SponsorPayManager.getUuid().toString(), false, appId);
				// Uses request code 0xff, while the unlock wall uses 0xfe, so the two launches can
				// be told apart when results come back to the activity.
				activity.startActivityForResult(intent, 0xff);
			}
		});
	}
	
	public static void displayUnlockOfferWall(final String itemId, final String itemName, final String appId) {
		final Activity activity = (Activity)Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = SponsorPayPublisher.getIntentForUnlockOfferWallActivity(activity, SponsorPayManager.getUuid().toString(), itemId, itemName, appId, null);
				activity.startActivityForResult(intent, 0xfe);
			}
		});
	}
	
	public static void register(final String appId, String sToken) {
		// Stored before posting the Runnable, so a request made right after register already sees
		// the new token.
		token = sToken;
		final Activity activity = (Activity)Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				SponsorPayAdvertiser.register(Cocos2dxActivity.getContext(), appId);
			}
		});
	}
	
	public static void requestCoins(final String appId) {
		final Activity activity = (Activity)Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Results come back asynchronously through a new listener that carries this appId.
				// The native callback can then tell which app's request earned the coins.
				SponsorPayPublisher.requestNewCoins(activity, SponsorPayManager.getUuid().toString(), new MySPCurrencyServerListener(appId), null, token, appId);
			}
		});
		
	}
	
	public static void requestUnlockItems(final String appId) {
		final Activity activity = (Activity)Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				SponsorPayPublisher.requestUnlockItemsStatus(activity, SponsorPayManager.getUuid().toString(), new MySPUnlockResponseListener(appId), token, appId, null);
			}
		});
	}
	
	public static void loadShowInterstitial(final String appId) {
		final Activity activity = (Activity)Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				SponsorPayPublisher.loadShowInterstitial(activity, SponsorPayManager.getUuid().toString(), new MyInterstitialLoadingStatusListener(appId), false, null, null, 10, appId);
			}
		});
		
	}

	
	public static class MySPCurrencyServerListener implements SPCurrencyServerListener {

		private String mAppId;
		
		public MySPCurrencyServerListener(String appId) {
			mAppId = appId;
		}
		
		@Override
		public void onSPCurrencyServerError(
				CurrencyServerAbstractResponse errorResponse) {
			Log.w("SponsorPay", "SponsorPayCheck - fail: "
                    + errorResponse.getErrorMessage());
		}

		@Override
		public void onSPCurrencyDeltaReceived(
				CurrencyServerDeltaOfCoinsResponse data) {
			// Rounds the delta to the nearest int. For example, 2.5 becomes 3, 0.4 becomes 0, and
			// -1.2 becomes -1.
			int earnedCoins = (int) Math.round(data.getDeltaOfCoins());
			Log.i("SponsorPay", "SponsorPayCheck: " + earnedCoins);
			
			// Only positive amounts reach native code, so zero and negative deltas are just
			// logged.
			if (earnedCoins > 0) {
				jniOnCoinsEarned(earnedCoins, mAppId);
			}
			
		}
		
	}
	
	public static class MySPUnlockResponseListener implements SPUnlockResponseListener {

		private String mAppId;
		
		public MySPUnlockResponseListener(String appId) {
			mAppId = appId;
		}
		
		@Override
		public void onSPUnlockRequestError(AbstractResponse errorResponse) {

			String errorMessage = errorResponse.getErrorMessage();
			
			Log.w("SponsorPay", "SponsorPayCheck - fail: " + errorMessage);
		}

		@Override
		public void onSPUnlockItemsStatusResponseReceived(
				UnlockedItemsResponse unlockMap) {

			Map<String, UnlockedItemsResponse.Item> items = unlockMap.getItems();

			// Each unlocked entry triggers its own native call with the item id. Locked items are
			// skipped, and an empty map produces no call.
			for (Map.Entry<String, UnlockedItemsResponse.Item> e : items.entrySet()) {

				if (e.getValue().isUnlocked()) {

					jniOnUnlockItemsReceived(e.getValue().getId(), mAppId);
					Log.i("SponsorPay", "unlockItemReceived: " + e.getValue().getId());
				}

			}
			
		}
		
	}
	
	/**
	 * Maps each of the four interstitial outcomes one-to-one onto a native callback, each with the
	 * appId the request was made for.
	 */
	public static class MyInterstitialLoadingStatusListener implements InterstitialLoader.InterstitialLoadingStatusListener {
		
		private String mAppId;
		
		public MyInterstitialLoadingStatusListener(String appId) {
			mAppId = appId;
		}
		
		@Override
		public void onWillShowInterstitial() {
			Log.d("SponsorPay", "Will show interstitial");
			jniOnWillShowInterstitial(mAppId);
		}

		@Override
		public void onNoInterstitialAvailable() {
			Log.d("SponsorPay", "No Interstitial available");
			jniOnNoInterstitialAvailable(mAppId);
		}

		@Override
		public void onInterstitialRequestError() {
			Log.w("SponsorPay", "Interstitial request error");
			jniOnInterstitialRequestError(mAppId);
		}

		@Override
		public void onInterstitialLoadingTimeOut() {
			Log.w("SponsorPay", "Interstitial loading time out");
			jniOnInterstitialLoadingTimeOut(mAppId);
		}
	
	}
	
	/**
	 * Implemented in native code, which must be loaded before any listener fires. Otherwise the
	 * call throws UnsatisfiedLinkError.
	 */
	public static native void jniOnWillShowInterstitial(String appId);
	public static native void jniOnNoInterstitialAvailable(String appId);
	public static native void jniOnInterstitialRequestError(String appId);
	public static native void jniOnInterstitialLoadingTimeOut(String appId);
	public static native void jniOnUnlockItemsReceived(String unlockIds, String appId);
	public static native void jniOnCoinsEarned(int coins, String appId);
	
}
