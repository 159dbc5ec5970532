/*
 * Stand-in for the Chartboost SDK (com.chartboost.sdk), an ad service that is not rebuilt here.
 * It keeps one session per activity, caches interstitials per location once a session has
 * started, asks the delegate before it requests or shows one, and shows a cached one in a
 * plain dialog, answering through the delegate's did... callbacks.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

	private static Chartboost shared;

	private Activity activity;
	private ChartboostDelegate delegate;
	private int sessions;
	private final Set<String> cached = new HashSet<String>();
	private Dialog showing;
	private String showingLocation;

	public static Chartboost sharedChartboost() {
		if (shared == null) {
			shared = new Chartboost();
		}
		return shared;
	}

	/**
	 * appId and appSignature are ignored in this stub, unlike the SDK, which sends them to
	 * identify the app.
	 */
	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.activity = activity;
		this.delegate = delegate;
	}

	public void startSession() {
		sessions++;
	}

	public void onStart(Activity activity) {
		this.activity = activity;
	}

	/** The activity goes away: a shown interstitial goes with it. */
	public void onStop(Activity activity) {
		if (showing != null) {
			showing.dismiss();
		}
	}

	/** Closes a shown interstitial; true when there was one. */
	public boolean onBackPressed() {
		if (showing == null) {
			return false;
		}
		delegate.didCloseInterstitial(showingLocation);
		showing.dismiss();
		return true;
	}

	public boolean hasCachedInterstitial(String location) {
		return cached.contains(location);
	}

	public void cacheInterstitial(String location) {
		if (!delegate.shouldRequestInterstitial(location)
				|| (sessions == 1 && !delegate.shouldRequestInterstitialsInFirstSession())) {
			return;
		}
		if (sessions == 0) {
			delegate.didFailToLoadInterstitial(location);
			return;
		}
		cached.add(location);
		delegate.didCacheInterstitial(location);
	}

	public void showInterstitial(final String location) {
		if (!cached.contains(location)) {
			cacheInterstitial(location);
		}
		if (!cached.contains(location) || !delegate.shouldDisplayInterstitial(location)) {
			return;
		}
		cached.remove(location);
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		TextView ad = new TextView(activity);
		ad.setText("Ad");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.rgb(160, 40, 60));
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.didClickInterstitial(location);
				dialog.dismiss();
			}
		});
		dialog.setContentView(ad);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				showing = null;
				delegate.didDismissInterstitial(location);
			}
		});
		dialog.show();
		showing = dialog;
		showingLocation = location;
		delegate.didShowInterstitial(location);
	}
}
