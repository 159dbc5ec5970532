/*
 * A virtual currency backend is set up per module and asked for balance updates and offers.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public interface VirtualCurrencyBackend {
    public void dispose();
    public void init(String moduleIdentifier, HashMap<String, String> backendData);

    public void requestCurrencyUpdate();
    public void requestOffers();
}
