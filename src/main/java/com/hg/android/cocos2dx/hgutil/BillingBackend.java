package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * One instance exists per backend class and serves all of its modules; it is created by
 * reflection and needs a public no-argument constructor.
 */
public interface BillingBackend {
    /**
     * Runs once for each module that names this backend class, all on one instance, so state has
     * to be kept per module identifier.
     */
    public void init(String moduleIdentifier, HashMap<String, String> properties);
    public void dispose(String moduleIdentifier);

    public void isBillingSupported(String moduleIdentifier);
    public void requestItemInformation(String moduleIdentifier);
    public void requestPurchase(String moduleIdentifier, String itemID);
    public void requestRestoreTransactions(String moduleIdentifier);
}
