package com.hg.android.cocos2dx.hgutil.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it in its signed JSON data.
 */
public class Purchase {
    private final String sku;
    private final String token;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        // getString throws JSONException when productId is missing, so no Purchase exists without
        // a sku.
        this.sku = json.getString("productId");
        // optString gives an empty string when the token is missing.
        this.token = json.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
