/*
 * Connects one game module to the SponsorPay SDK. init reads the application id and security token
 * from backendData, registers for activity results, and starts the SDK on the UI thread, which
 * stores the credentials. requestOffers then opens the offer wall with those credentials and the
 * registered request code. When that activity returns, onActivityResult asks
 * SponsorpayCurrencyUpdate for a currency update, and positive deltas are reported to
 * VirtualCurrencyManager. The static localizationIdentifier and defaultMessages are shared by
 * every instance, so the SDK's global UI strings are rewritten only when a different module opens
 * the offer wall.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;
import com.sponsorpay.sdk.android.utils.SponsorPayLogger;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class VirtualCurrencyBackendSponsorpay implements VirtualCurrencyBackend, IActivityResultListener, SponsorpayCurrencyUpdateListener {
    /**
     * Looked up with the module identifier and a dot in front: for module "coins" the key is
     * "coins.sponsorpay.application.identifier".
     */
    public static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "sponsorpay.application.identifier";
    public static final String BACKEND_KEY_SECURITY_TOKEN = "sponsorpay.security.token";

    private static final String LOCALIZED_CURRENCY = "sponsorpay.currency.name";
    /**
     * Prefix for per-module translations: module "coins" with LOCALIZED_CURRENCY is looked up as
     * "coins.sponsorpay.translation.sponsorpay.currency.name".
     */
    private static final String LOCALIZED_ITEM_NAME = "sponsorpay.translation.";
    private static final String LOCALIZED_ERROR_DIALOG_TITLE = "sponsorpay.error.dialog.title";
    private static final String LOCALIZED_DISMISS_ERROR_DIALOG = "sponsorpay.error.dialog.dismiss";
    private static final String LOCALIZED_GENERIC_ERROR = "sponsorpay.generic.error";
    private static final String LOCALIZED_LOADING_INTERSTITIAL = "sponsorpay.loading.interstitial";
    private static final String LOCALIZED_LOADING_OFFERWALL = "sponsorpay.loading.offerwall";

    /**
     * Module whose strings were last pushed into SponsorPayPublisher; null means none are applied,
     * so the next updateLocalizedText call writes them again.
     */
    private static String localizationIdentifier = null;
    /**
     * The SDK's own UI strings, captured by the first init, used wherever a module has no
     * translation.
     */
    private static HashMap<String, String> defaultMessages = new HashMap<String, String>();

    private String moduleIdentifier;
    private String credentials;
    private HashMap<String, String> backendData;
    /**
     * Code from PluginRegistry, used as the startActivityForResult request code, to match results
     * and to unregister in dispose.
     */
    private int currencyRequestCode;

    public VirtualCurrencyBackendSponsorpay() {
    }

    /**
     * Returns null when backendData has no such key, which the callers treat as "no translation".
     */
    private String getTranslatedItemName(String module, String key) {
        String lookupKey = module + "." + LOCALIZED_ITEM_NAME + key;
        return Utility.getStringProperty(lookupKey, backendData, true, null);
    }

    /**
     * SponsorPayPublisher holds one global set of UI strings, so each of the five is set from this
     * module's translation or the captured default; the whole block is skipped when this module's
     * strings are already applied.
     */
    private void updateLocalizedText() {
        if (!moduleIdentifier.equals(localizationIdentifier)) {
            String errorDialogTitle = getTranslatedItemName(moduleIdentifier, LOCALIZED_ERROR_DIALOG_TITLE);
            if (errorDialogTitle == null) {
                errorDialogTitle = defaultMessages.get(LOCALIZED_ERROR_DIALOG_TITLE);
            }
            SponsorPayPublisher.setCustomUIString(SponsorPayPublisher.UIStringIdentifier.ERROR_DIALOG_TITLE, errorDialogTitle);

            String dismissErrorDialog = getTranslatedItemName(moduleIdentifier, LOCALIZED_DISMISS_ERROR_DIALOG);
            if (dismissErrorDialog == null) {
                dismissErrorDialog = defaultMessages.get(LOCALIZED_DISMISS_ERROR_DIALOG);
            }
            SponsorPayPublisher.setCustomUIString(SponsorPayPublisher.UIStringIdentifier.DISMISS_ERROR_DIALOG, dismissErrorDialog);

            String genericError = getTranslatedItemName(moduleIdentifier, LOCALIZED_GENERIC_ERROR);
            if (genericError == null) {
                genericError = defaultMessages.get(LOCALIZED_GENERIC_ERROR);
            }
            SponsorPayPublisher.setCustomUIString(SponsorPayPublisher.UIStringIdentifier.GENERIC_ERROR, genericError);

            String loadingInterstitial = getTranslatedItemName(moduleIdentifier, LOCALIZED_LOADING_INTERSTITIAL);
            if (loadingInterstitial == null) {
                loadingInterstitial = defaultMessages.get(LOCALIZED_LOADING_INTERSTITIAL);
            }
            SponsorPayPublisher.setCustomUIString(SponsorPayPublisher.UIStringIdentifier.LOADING_INTERSTITIAL, loadingInterstitial);

            String loadingOfferwall = getTranslatedItemName(moduleIdentifier, LOCALIZED_LOADING_OFFERWALL);
            if (loadingOfferwall == null) {
                loadingOfferwall = defaultMessages.get(LOCALIZED_LOADING_OFFERWALL);
            }
            SponsorPayPublisher.setCustomUIString(SponsorPayPublisher.UIStringIdentifier.LOADING_OFFERWALL, loadingOfferwall);

            // Recorded only after all five strings are set.
            localizationIdentifier = moduleIdentifier;
        }
    }

    // ====================================================================================================== //
    // VirtualCurrencyBackend implementation
    // ====================================================================================================== //

    @Override
    public String getCredentials() {
        return credentials;
    }

    @Override
    public void dispose() {
        if (VirtualCurrencyManager.enableLogs) {
            Log.i(VirtualCurrencyManager.TAG, "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): dispose()");
        }

        // Requires init to have run, since moduleIdentifier is read here. Clearing the marker
        // makes a later instance with the same identifier apply its own strings again.
        if (moduleIdentifier.equals(localizationIdentifier)) {
            localizationIdentifier = null;
        }
        
        SponsorpayCurrencyUpdate.sharedInstance().unregisterCurrencyUpdateListener(this);
        PluginRegistry.unregisterActivityResultListener(currencyRequestCode);
    }

    /**
     * Throws IllegalArgumentException before storing any state if either the id or the token is
     * missing.
     */
    @Override
    public void init(final String moduleIdentifier, HashMap<String, String> backendData) {
        if (VirtualCurrencyManager.enableLogs) {
            Log.i(VirtualCurrencyManager.TAG, "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): init()");
        }

        final String applicationId = Utility.getStringProperty(moduleIdentifier + "." + VirtualCurrencyBackendSponsorpay.BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, true, null);
        final String applicationSecret = Utility.getStringProperty(moduleIdentifier + "." + VirtualCurrencyBackendSponsorpay.BACKEND_KEY_SECURITY_TOKEN, backendData, true, null);

        if (applicationId == null) {
            throw new IllegalArgumentException("VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): Invalid application identifier. Use sponsorpay.application.identifier to set a valid identifier");
        }
        if (applicationSecret == null) {
            throw new IllegalArgumentException("VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): Invalid security token. Use sponsorpay.security.token to set a valid token");
        }

        if (VirtualCurrencyManager.enableLogs) {
            Log.i(VirtualCurrencyManager.TAG, "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): ApplicationID : " +applicationId);
            Log.i(VirtualCurrencyManager.TAG, "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): Security Token: <set>");
            SponsorPayLogger.enableLogging(true);
        }

        this.moduleIdentifier = moduleIdentifier;
        this.backendData = backendData;
        // Registered here, before the SDK starts, so the request code is ready when requestOffers
        // runs.
        this.currencyRequestCode = PluginRegistry.registerActivityResultListener(this);

        // The SDK start is posted to the UI thread, so credentials stay null until that runnable
        // has run.
        final Activity activity = (Activity)Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
        	public void run() {
        		credentials = SponsorPay.start(applicationId, Utility.getUuid(), applicationSecret, activity.getApplicationContext());

                VirtualCurrencyConnector.shouldShowToastNotification(false);

                // Filled only on the first init, before any module's strings are pushed, so the
                // SDK defaults are captured.
                if (VirtualCurrencyBackendSponsorpay.defaultMessages.size() == 0) {
                    defaultMessages.put(LOCALIZED_ERROR_DIALOG_TITLE, SponsorPayPublisher.getUIString(SponsorPayPublisher.UIStringIdentifier.ERROR_DIALOG_TITLE));
                    defaultMessages.put(LOCALIZED_DISMISS_ERROR_DIALOG, SponsorPayPublisher.getUIString(SponsorPayPublisher.UIStringIdentifier.DISMISS_ERROR_DIALOG));
                    defaultMessages.put(LOCALIZED_GENERIC_ERROR, SponsorPayPublisher.getUIString(SponsorPayPublisher.UIStringIdentifier.GENERIC_ERROR));
                    defaultMessages.put(LOCALIZED_LOADING_INTERSTITIAL, SponsorPayPublisher.getUIString(SponsorPayPublisher.UIStringIdentifier.LOADING_INTERSTITIAL));
                    defaultMessages.put(LOCALIZED_LOADING_OFFERWALL, SponsorPayPublisher.getUIString(SponsorPayPublisher.UIStringIdentifier.LOADING_OFFERWALL));
                }
        	}
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (VirtualCurrencyManager.enableLogs) {
            Log.i(VirtualCurrencyManager.TAG, "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + ") : onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
        }

        // Any result code, including a cancelled offer wall, triggers an update; results for other
        // request codes are ignored.
        if (requestCode == currencyRequestCode) { // we registered this result listener for this
            requestCurrencyUpdate();
        }
    }

    @Override
    public void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse response) {
    	if (VirtualCurrencyManager.enableLogs) {
         Log.i(VirtualCurrencyManager.TAG, "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): onSPCurrencyDeltaReceived(" + response.getDeltaOfCoins() + ")");
    	}

    	// Rounded to the nearest whole coin: 2.5 gives 3 and 0.4 gives 0. Zero or negative results
    	// are not reported.
    	double delta = response.getDeltaOfCoins();
    	int intDelta = (int)Math.round(delta);

    	if (intDelta > 0) {
            VirtualCurrencyManager.fireOnCoinsEarned(moduleIdentifier, intDelta);
        }
    }

    /**
     * Server errors are only logged and nothing is reported to the manager.
     */
    @Override
    public void onSPCurrencyServerError(CurrencyServerAbstractResponse response) {
    	if (VirtualCurrencyManager.enableLogs) {
         Log.i(VirtualCurrencyManager.TAG, "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): onSPCurrencyDeltaReceived(" + response.getErrorMessage() + ")");
    	}
    }

    @Override
    public void requestCurrencyUpdate() {
        if (VirtualCurrencyManager.enableLogs) {
            Log.i(VirtualCurrencyManager.TAG, "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): requestCurrencyUpdate()");
        }

        // Registering before the request lets the response be delivered to
        // onSPCurrencyDeltaReceived.
        SponsorpayCurrencyUpdate.sharedInstance().registerCurrencyUpdateListener(this);
        SponsorpayCurrencyUpdate.sharedInstance().requestCurrencyUpdate();
    }

    @Override
    public void requestOffers() {
        if (VirtualCurrencyManager.enableLogs) {
            Log.i(VirtualCurrencyManager.TAG, "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): requestOffers()");
        }

        final Activity activity = (Activity)Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Null when the SDK start has not yet run on the UI thread, or it returned null;
                // no offer wall is opened then.
                if (credentials == null) {
                    Log.e(VirtualCurrencyManager.TAG, "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): Credentials unknown");
                } else {
                    // May be null when the module has no currency translation; it is passed on as
                    // given.
                    String translatedCurrency = getTranslatedItemName(moduleIdentifier, LOCALIZED_CURRENCY);
                    updateLocalizedText();

                    Intent intent = SponsorPayPublisher.getIntentForOfferWallActivity(credentials, activity.getApplicationContext(), false, translatedCurrency, null);
                    // Uses currencyRequestCode so the result comes back through onActivityResult
                    // and triggers a currency update.
                    activity.startActivityForResult(intent, currencyRequestCode);
                }
            }
        });
    }
}
