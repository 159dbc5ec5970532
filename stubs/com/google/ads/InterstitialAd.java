/*
 * Stand-in for the AdMob SDK (com.google.ads), an ad service that is not rebuilt here: with no
 * ad network a load answers NO_FILL through the listener on the main thread, unless a test lets
 * the network fill (AdRequest.networkFills).
 */
package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * A full-screen ad: show() presents it in a dialog; a tap on it leaves the application, and
 * closing the dialog dismisses the screen.
 */
public class InterstitialAd implements Ad {

	private final Activity activity;
	private AdListener listener;
	private boolean loading;
	private boolean ready;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loading = true;
		AdRequest.answer(new Runnable() {
			@Override
			public void run() {
				if (!loading) {
					return;
				}
				loading = false;
				ready = AdRequest.networkFills;
				if (listener == null) {
					return;
				}
				if (ready) {
					listener.onReceiveAd(InterstitialAd.this);
				} else {
					listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void stopLoading() {
		loading = false;
	}

	/**
	 * Here a plain dialog is shown; AdMob presents the fetched ad full screen itself.
	 */
	public void show() {
		if (!ready) {
			return;
		}
		ready = false;
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		TextView ad = new TextView(activity);
		ad.setText("Ad");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.rgb(40, 60, 160));
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLeaveApplication(InterstitialAd.this);
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(ad);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.onDismissScreen(InterstitialAd.this);
				}
			}
		});
		dialog.show();
		if (listener != null) {
			listener.onPresentScreen(this);
		}
	}
}
