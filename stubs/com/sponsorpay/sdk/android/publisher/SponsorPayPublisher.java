/*
 * Stand-in for the SponsorPay SDK (com.sponsorpay.sdk.android), an offer-wall service that is
 * not rebuilt here. Its server is kept in memory: a coin balance per application and user that
 * the stand-in offer wall credits, answered as the delta since the last request.
 */
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;
import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;
import com.sponsorpay.sdk.android.utils.SponsorPayLogger;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Keeps the offer wall's data in static maps inside the app process, where the real SDK asks its
 * own servers over the network, so balances, reported totals and unlock states last only as long
 * as the process. Offers appear on the wall only after addOffer, and OfferWallActivity credits
 * them at once through completeOffer under the key appId/userId. requestNewCoins answers the
 * balance minus the last reported total, then stores the balance as reported, so a second call
 * with a valid token and no offer done in between answers 0. Every listener answer is posted to
 * the main looper, and an interstitial shows, as a plain dialog, only when
 * InterstitialLoader.available is set.
 */
public class SponsorPayPublisher {

	public enum UIStringIdentifier {
		ERROR_DIALOG_TITLE, DISMISS_ERROR_DIALOG, GENERIC_ERROR, LOADING_INTERSTITIAL, LOADING_OFFERWALL
	}

	static final String EXTRA_APP_ID = "com.sponsorpay.APP_ID";
	static final String EXTRA_USER_ID = "com.sponsorpay.USER_ID";
	static final String EXTRA_CURRENCY_NAME = "com.sponsorpay.CURRENCY_NAME";
	static final String EXTRA_STAY_OPEN = "com.sponsorpay.SHOULD_STAY_OPEN";
	static final String EXTRA_UNLOCK_ITEM_ID = "com.sponsorpay.UNLOCK_ITEM_ID";
	static final String EXTRA_UNLOCK_ITEM_NAME = "com.sponsorpay.UNLOCK_ITEM_NAME";

	private static final EnumMap<UIStringIdentifier, String> uiStrings = new EnumMap<UIStringIdentifier, String>(UIStringIdentifier.class);
	static {
		uiStrings.put(UIStringIdentifier.ERROR_DIALOG_TITLE, "Error");
		uiStrings.put(UIStringIdentifier.DISMISS_ERROR_DIALOG, "Dismiss");
		uiStrings.put(UIStringIdentifier.GENERIC_ERROR, "An error happened when performing this operation");
		uiStrings.put(UIStringIdentifier.LOADING_INTERSTITIAL, "Loading...");
		uiStrings.put(UIStringIdentifier.LOADING_OFFERWALL, "Loading offers...");
	}

	// the server: offers on the wall, balances and unlockable items per "appId/userId"
	static final LinkedHashMap<String, Double> offers = new LinkedHashMap<String, Double>();
	private static final HashMap<String, Double> balances = new HashMap<String, Double>();
	private static final HashMap<String, Double> reported = new HashMap<String, Double>();
	private static final HashMap<String, LinkedHashMap<String, Boolean>> unlockItems = new HashMap<String, LinkedHashMap<String, Boolean>>();

	private static final Handler mainThread = new Handler(Looper.getMainLooper());

	public static void setCustomUIString(UIStringIdentifier identifier, String text) {
		uiStrings.put(identifier, text);
	}

	public static String getUIString(UIStringIdentifier identifier) {
		return uiStrings.get(identifier);
	}

	/** An offer the wall shows, paying the given coins when it is completed. */
	public static void addOffer(String title, double coins) {
		offers.put(title, coins);
	}

	/** The wall's offer was completed: its coins, or the unlock item it was opened for. */
	static void completeOffer(String appId, String userId, String unlockItemId, double coins) {
		String account = appId + "/" + userId;
		if (unlockItemId != null) {
			items(account).put(unlockItemId, true);
		} else {
			Double balance = balances.get(account);
			balances.put(account, (balance != null ? balance : 0) + coins);
		}
		SponsorPayLogger.i("offer completed for " + account);
	}

	private static LinkedHashMap<String, Boolean> items(String account) {
		LinkedHashMap<String, Boolean> items = unlockItems.get(account);
		if (items == null) {
			items = new LinkedHashMap<String, Boolean>();
			unlockItems.put(account, items);
		}
		return items;
	}

	private static Intent offerWall(Context context, String appId, String userId, Boolean shouldStayOpen) {
		return new Intent(context, OfferWallActivity.class).putExtra(EXTRA_APP_ID, appId)
				.putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_STAY_OPEN, Boolean.TRUE.equals(shouldStayOpen));
	}

	public static Intent getIntentForOfferWallActivity(String credentialsToken, Context context, Boolean shouldStayOpen,
			String currencyName, HashMap<String, String> customParams) {
		SponsorPay.Credentials credentials = SponsorPay.getCredentials(credentialsToken);
		return offerWall(context, credentials.appId, credentials.userId, shouldStayOpen).putExtra(EXTRA_CURRENCY_NAME, currencyName);
	}

	public static Intent getIntentForOfferWallActivity(Context context, String userId, Boolean shouldStayOpen, String appId) {
		return offerWall(context, appId, userId, shouldStayOpen);
	}

	/** The wall for one item: the item is offered to the user, locked until an offer is done. */
	public static Intent getIntentForUnlockOfferWallActivity(Context context, String userId, String unlockItemId,
			String unlockItemName, String appId, HashMap<String, String> customParams) {
		LinkedHashMap<String, Boolean> items = items(appId + "/" + userId);
		if (!items.containsKey(unlockItemId)) {
			items.put(unlockItemId, false);
		}
		return offerWall(context, appId, userId, false).putExtra(EXTRA_UNLOCK_ITEM_ID, unlockItemId)
				.putExtra(EXTRA_UNLOCK_ITEM_NAME, unlockItemName);
	}

	public static void requestNewCoins(String credentialsToken, Context context, SPCurrencyServerListener listener,
			String transactionId, String securityToken, String currencyId) {
		SponsorPay.Credentials credentials = SponsorPay.getCredentials(credentialsToken);
		if (credentials == null) {
			answerError(listener, "unknown credentials");
			return;
		}
		requestNewCoins(context, credentials.userId, listener, transactionId,
				securityToken != null ? securityToken : credentials.securityToken, credentials.appId);
	}

	/** Answers the coins earned since the last request of this application and user. */
	public static void requestNewCoins(final Context context, String userId, final SPCurrencyServerListener listener,
			String transactionId, String securityToken, String appId) {
		if (securityToken == null || securityToken.length() == 0) {
			answerError(listener, "invalid security token");
			return;
		}
		String account = appId + "/" + userId;
		Double balance = balances.get(account);
		Double last = reported.get(account);
		final double delta = (balance != null ? balance : 0) - (last != null ? last : 0);
		reported.put(account, balance != null ? balance : 0);
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				if (delta > 0 && VirtualCurrencyConnector.shouldShowToastNotification()) {
					Toast.makeText(context, "You earned " + delta + " coins", Toast.LENGTH_SHORT).show();
				}
				listener.onSPCurrencyDeltaReceived(new CurrencyServerDeltaOfCoinsResponse(delta));
			}
		});
	}

	private static void answerError(final SPCurrencyServerListener listener, final String message) {
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				listener.onSPCurrencyServerError(new CurrencyServerAbstractResponse(message));
			}
		});
	}

	public static void requestUnlockItemsStatus(Context context, String userId, final SPUnlockResponseListener listener,
			final String securityToken, String appId, HashMap<String, String> customParams) {
		final LinkedHashMap<String, UnlockedItemsResponse.Item> status = new LinkedHashMap<String, UnlockedItemsResponse.Item>();
		for (java.util.Map.Entry<String, Boolean> item : items(appId + "/" + userId).entrySet()) {
			status.put(item.getKey(), new UnlockedItemsResponse.Item(item.getKey(), item.getValue()));
		}
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				if (securityToken == null || securityToken.length() == 0) {
					listener.onSPUnlockRequestError(new AbstractResponse("invalid security token"));
				} else {
					listener.onSPUnlockItemsStatusResponseReceived(new UnlockedItemsResponse(status));
				}
			}
		});
	}

	public static void loadShowInterstitial(final Activity activity, String userId,
			final InterstitialLoader.InterstitialLoadingStatusListener listener, Boolean shouldStayOpen,
			String backgroundUrl, String skinName, int loadingTimeoutSecs, String appId) {
		if (appId == null || appId.length() == 0) {
			mainThread.post(new Runnable() {
				@Override
				public void run() {
					listener.onInterstitialRequestError();
				}
			});
		} else if (InterstitialLoader.responseSeconds > loadingTimeoutSecs) {
			mainThread.postDelayed(new Runnable() {
				@Override
				public void run() {
					listener.onInterstitialLoadingTimeOut();
				}
			}, loadingTimeoutSecs * 1000L);
		} else {
			mainThread.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!InterstitialLoader.available) {
						listener.onNoInterstitialAvailable();
						return;
					}
					listener.onWillShowInterstitial();
					new AlertDialog.Builder(activity).setMessage("Ad")
							.setNeutralButton(getUIString(UIStringIdentifier.DISMISS_ERROR_DIALOG), null).show();
				}
			}, InterstitialLoader.responseSeconds * 1000L);
		}
	}
}
