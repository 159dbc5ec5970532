/*
 * Opens an offer wall for one module through LanraNiaPublisherAgent and reports currency received
 * through SupersonicCurrencyUpdate. init only reads the application id, name and test-mode flag
 * from backendData, using the module identifier plus a dot as key prefix. In test mode the user id
 * becomes "DemoStudio" and a demoCampaigns parameter is added. Each time the wall is opened, this
 * instance also registers for and requests a currency update, and positive amounts go to
 * VirtualCurrencyManager.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;

import com.lanrania.sdk.android.LanraNiaPublisherAgent;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class VirtualCurrencyBackendSuperSonic implements VirtualCurrencyBackend, SupersonicCurrencyUpdateListener {
    public static final String BACKEND_KEY_APPLICATION_ID = "supersonic.application.identifier";
    public static final String BACKEND_KEY_APPLICATION_NAME = "supersonic.application.name";
    public static final String BACKEND_KEY_ENABLE_TESTMODE = "supersonic.debug.testmode";

    private String moduleIdentifier;
    private String applicationIdentifier;
    private String applicationName;
    private boolean enableTestMode;

    public VirtualCurrencyBackendSuperSonic() {
    }

    @Override
    public String getApplicationName() {
        return applicationName;
    }

    @Override
    public String getUserIdentifier() {
        // Same user id that requestOffers sends in test mode.
        return enableTestMode ? "DemoStudio" : Utility.getUuid();
    }

    @Override
    public void dispose() {
        SupersonicCurrencyUpdate.sharedInstance().unregisterCurrencyUpdateListener(this);
    }

    /**
     * No validation: missing id or name stay null, and test mode defaults to false.
     */
    @Override
    public void init(final String moduleIdentifier, HashMap<String, String> backendData) {
        this.moduleIdentifier = moduleIdentifier;
        applicationIdentifier = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_APPLICATION_ID, backendData, true, null);
        applicationName = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_APPLICATION_NAME, backendData, true, null);
        enableTestMode = Utility.getBooleanProperty(moduleIdentifier + "." + BACKEND_KEY_ENABLE_TESTMODE, backendData, true, false);
    }

    @Override
    public void onReceivedCurrency(int amount) {
        // Zero or negative amounts are not reported.
        if (amount > 0) {
            VirtualCurrencyManager.fireOnCoinsEarned(moduleIdentifier, amount);
        }
    }

    @Override
    public void requestCurrencyUpdate() {
        SupersonicCurrencyUpdate.sharedInstance().registerCurrencyUpdateListener(this);
        SupersonicCurrencyUpdate.sharedInstance().requestCurrencyUpdate();
    }

    @Override
    public void requestOffers() {
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                String uid = Utility.getUuid();
                // Stays null outside test mode, so no extra parameters are sent.
                Map<String, String> extraParams = null;
                if (enableTestMode) {
                    uid = "DemoStudio";
                    extraParams = new HashMap<String, String>();
                    extraParams.put("demoCampaigns", "1");
                }

                LanraNiaPublisherAgent.getInstance().showOfferWall(activity, applicationIdentifier, uid, extraParams);

                // request a currency update right after opening the offer wall
                requestCurrencyUpdate();
            }
        });
    }
}
