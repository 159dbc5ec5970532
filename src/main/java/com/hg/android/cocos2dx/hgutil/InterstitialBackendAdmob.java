/*
 * Each module holds at most one AdMob interstitial. requestInterstitial drops any earlier ad, then
 * builds and loads a new one on the UI thread; showInterstitial shows it only once it reports
 * ready. This object is its own ad listener, so receive, failure, present, dismiss and leave
 * events come back here and go out under the module identifier. A missing ad identifier is
 * reported as a failure at once, without a trip to the UI thread.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.InterstitialAd;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Interstitials of one module from AdMob; the ad identifier is read from the module's
 * parameters, and every listener answer is handed on to the InterstitialManager.
 */
public class InterstitialBackendAdmob implements InterstitialBackend, AdListener
{
	public static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "admob.application.identifier";

	private String moduleIdentifier;
	private String adIdentifier;
	private InterstitialAd interstitial;

	public void init(String moduleIdentifier, HashMap<String, String> parameterMap)
	{
		this.moduleIdentifier = moduleIdentifier;
		// The key gets the module prefix, so for module "ads" it reads
		// "ads.admob.application.identifier"; adIdentifier stays null when no value is found.
		this.adIdentifier = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_APPLICATION_IDENTIFIER, parameterMap, true, null);
	}

	public void dispose()
	{
		forgetInterstitial();
	}

	/**
	 * False before the first request, after dispose, and while the current ad is still loading.
	 */
	public boolean isInterstitialReady()
	{
		return (interstitial != null && interstitial.isReady());
	}

	public void requestInterstitial()
	{
		if (adIdentifier == null)
		{
			InterstitialManager.fireOnFailedToReceiveInterstitial(moduleIdentifier, InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_NO_IDENTIFIER);
			return;
		}
		final Activity activity = Cocos2dxActivity.getInstance();
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The old ad's listener is detached first, so its late callbacks cannot be
				// reported as results of the new request.
				forgetInterstitial();
				interstitial = new InterstitialAd(activity, adIdentifier);
				interstitial.setAdListener(InterstitialBackendAdmob.this);
				interstitial.loadAd(new AdRequest());
			}
		});
	}

	public void showInterstitial()
	{
		Cocos2dxActivity.getInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Checked again on the UI thread because the ad may have been replaced or still be
				// loading; an unready ad is skipped without any event.
				if (isInterstitialReady())
					interstitial.show();
			}
		});
	}

	private void forgetInterstitial()
	{
		if (interstitial != null)
		{
			interstitial.setAdListener(null);
			interstitial.stopLoading();
			interstitial = null;
		}
	}

	public void onReceiveAd(Ad ad)
	{
		InterstitialManager.fireOnInterstitialReceived(moduleIdentifier);
	}

	public void onFailedToReceiveAd(Ad ad, ErrorCode error)
	{
		// Any error not matched below, including null, is reported as unknown.
		InterstitialTypes.InterstitialErrors errorCode = InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN;
		if (error == ErrorCode.NETWORK_ERROR)
			errorCode = InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_NETWORK;
		else if (error == ErrorCode.NO_FILL)
			errorCode = InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL;
		else if (error == ErrorCode.INVALID_REQUEST)
			errorCode = InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_INVALID_REQUEST;
		InterstitialManager.fireOnFailedToReceiveInterstitial(moduleIdentifier, errorCode);
	}

	public void onPresentScreen(Ad ad)
	{
		InterstitialManager.fireOnPresentInterstitial(moduleIdentifier);
	}

	public void onDismissScreen(Ad ad)
	{
		InterstitialManager.fireOnInterstitialDismissed(moduleIdentifier);
	}

	public void onLeaveApplication(Ad ad)
	{
		InterstitialManager.fireOnLeaveApplication(moduleIdentifier);
	}
}
