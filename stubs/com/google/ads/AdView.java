/*
 * Stand-in for the AdMob SDK (com.google.ads), an ad service that is not rebuilt here: with no
 * ad network a load answers NO_FILL through the listener on the main thread, unless a test lets
 * the network fill (AdRequest.networkFills).
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/** A banner of its size; it shows a plain colour once an ad was received. */
public class AdView extends View implements Ad {

	private AdListener listener;
	private int pendingLoads;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) Math.ceil(size.getWidth() * density));
		setMinimumHeight((int) Math.ceil(size.getHeight() * density));
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		pendingLoads++;
		AdRequest.answer(new Runnable() {
			@Override
			public void run() {
				if (pendingLoads == 0) {
					return;
				}
				pendingLoads--;
				// No request goes out here; AdMob fetches the ad from its network.
				if (AdRequest.networkFills) {
					setBackgroundColor(Color.rgb(230, 180, 40));
					if (listener != null) {
						listener.onReceiveAd(AdView.this);
					}
				} else if (listener != null) {
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void destroy() {
		pendingLoads = 0;
		listener = null;
	}
}
