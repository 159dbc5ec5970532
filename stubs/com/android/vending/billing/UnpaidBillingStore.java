/*
 * Stand-in for the store's billing service, which is not rebuilt here: a binder that answers
 * the billing calls from a catalogue that a test or the example fills. It supports in-app
 * billing, reports the details of the items it knows, gives a buy intent for them whose
 * purchase is never paid, and owns nothing. The host binds it: Robolectric hands it to
 * bindService once it is registered for the store's intent.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnpaidBillingStore extends IInAppBillingService.Stub {

	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context context;
	private final LinkedHashMap<String, JSONObject> catalogue = new LinkedHashMap<String, JSONObject>();

	public UnpaidBillingStore(Context context) {
		this.context = context;
	}

	public void addItem(String productId, String title, String price) {
		try {
			// Each item holds only these four fields; the store's details also carry description,
			// price_amount_micros and price_currency_code.
			catalogue.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
					.put("title", title).put("price", price));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static boolean supported(int apiVersion, String type) {
		return apiVersion >= 3 && "inapp".equals(type);
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return supported(apiVersion, type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (!supported(apiVersion, type) || ids == null) {
			return response(RESULT_DEVELOPER_ERROR);
		}
		ArrayList<String> details = new ArrayList<String>();
		for (String id : ids) {
			if (catalogue.containsKey(id)) {
				details.add(catalogue.get(id).toString());
			}
		}
		Bundle bundle = response(RESULT_OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!supported(apiVersion, type)) {
			return response(RESULT_DEVELOPER_ERROR);
		}
		if (!catalogue.containsKey(sku)) {
			return response(RESULT_ITEM_UNAVAILABLE);
		}
		Intent purchase = new Intent("com.android.vending.billing.PURCHASE")
				.setPackage("com.android.vending").putExtra("productId", sku).putExtra("packageName", packageName);
		Bundle bundle = response(RESULT_OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		if (!supported(apiVersion, type)) {
			return response(RESULT_DEVELOPER_ERROR);
		}
		Bundle bundle = response(RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return RESULT_ITEM_NOT_OWNED;
	}
}
