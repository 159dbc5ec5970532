/*
 * Keeps an ordered listener list and a cursor on the listener being served. The runner asks
 * SponsorPay for coins with that listener's credentials and this object as callback. Each delta or
 * error goes to that listener, then the cursor advances and requests at once; after the last
 * listener it wraps to the first and the next round is posted with a longer delay on the handler
 * created by requestCurrencyUpdate.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.os.Handler;

import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Periodically requests new coins from SponsorPay for each registered listener in turn,
 * backing off the polling interval after every full round.
 */
public class SponsorpayCurrencyUpdate implements SPCurrencyServerListener {

	// ***************************************************************
	// Properties
	// ***************************************************************

	private static SponsorpayCurrencyUpdate instance;
	
	private ArrayList<SponsorpayCurrencyUpdateListener> currencyListeners = new ArrayList<SponsorpayCurrencyUpdateListener>();
	private Handler currencyHandler = null;
	/**
	 * The listener whose credentials the next request uses and to which the response callbacks
	 * forward.
	 */
	private SponsorpayCurrencyUpdateListener currentCurrencyListener = null;
	/**
	 * Delay in seconds of the latest round; 0 right after a restart.
	 */
	private int currencyTimer = 0;

	// ***************************************************************
	// Getters / setters
	// ***************************************************************
	
	public static SponsorpayCurrencyUpdate sharedInstance() {
		if (null == instance) {
			instance = new SponsorpayCurrencyUpdate();
		}
		return instance;
	}

	// ***************************************************************
	// Override / implement
	// ***************************************************************


	private Runnable currencyRunner = new Runnable() {
		
		@Override
		public void run() {
			Activity currentActivity = Cocos2dxActivity.getInstance();
			if (null != currentCurrencyListener) {
				SponsorPayPublisher.requestNewCoins(currentCurrencyListener.getCredentials(), currentActivity.getApplicationContext(), SponsorpayCurrencyUpdate.this, null, null, null);
			}
		}
	};
	
	private int updateTimer(int currentTimer) {
		// Backoff steps 0 to 30, 30 to 60, 60 to 120, and 120 or any other value to 300, so rounds
		// end up 30, 60, 120, 300, 300 seconds apart.
		int newTimer = 30;
		
		switch (currentTimer) {
			case 0:
				newTimer = 30;
				break;

			case 30:
				newTimer = 60;
				break;

			case 60:
				newTimer = 120;
				break;
				
			default:
			case 120:
				newTimer = 300;
				break;
		}
		return newTimer;
	}
	
	@Override
	public void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse currencyServerDeltaOfCoinsResponse) {
		// -1 when the current listener was unregistered; it then gets no result, and index+1 of 0
		// restarts at once from the list's first entry.
		int index = currencyListeners.indexOf(currentCurrencyListener);
		
		if (index >= 0) {
			currentCurrencyListener.onSPCurrencyDeltaReceived(currencyServerDeltaOfCoinsResponse);			
		}
		
		// More listeners remain in this round, so the next request runs immediately on the
		// callback's thread.
		if (index+1 < currencyListeners.size()) {
			currentCurrencyListener = currencyListeners.get(index+1);
			currencyRunner.run();
		} else if (!currencyListeners.isEmpty()) {
			currentCurrencyListener = currencyListeners.get(0);
			currencyTimer = updateTimer(currencyTimer);
			currencyHandler.postDelayed(currencyRunner, (currencyTimer*1000));
		}
	}

	@Override
	public void onSPCurrencyServerError(CurrencyServerAbstractResponse currencyServerAbstractResponse) {
		int index = currencyListeners.indexOf(currentCurrencyListener);
		
		if (index >= 0) {
			currentCurrencyListener.onSPCurrencyServerError(currencyServerAbstractResponse);			
		}
		
		// Errors advance the rotation exactly like deltas, so a failing listener does not stall
		// the others.
		if (index+1 < currencyListeners.size()) {
			currentCurrencyListener = currencyListeners.get(index+1);
			currencyRunner.run();
		} else if (!currencyListeners.isEmpty()) {
			currentCurrencyListener = currencyListeners.get(0);
			currencyTimer = updateTimer(currencyTimer);
			currencyHandler.postDelayed(currencyRunner, (currencyTimer*1000));
		}
	}


	// ***************************************************************
	// Public
	// ***************************************************************


	public void registerCurrencyUpdateListener(SponsorpayCurrencyUpdateListener listener) {
		
		if (!currencyListeners.contains(listener)) {
			currencyListeners.add(listener);
		}
		
		// Polling starts only when the list holds just one entry, so a second listener joins the
		// running rotation.
		if (currencyListeners.size() == 1) {
			requestCurrencyUpdate();
		}
	}

	public void requestCurrencyUpdate() {
		// Expects at least one registered listener, as get(0) throws on an empty list.
		currentCurrencyListener = currencyListeners.get(0);
		Cocos2dxActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null == currencyHandler) {
					currencyHandler = new Handler();					
				}
				// Removing any pending runner and resetting the timer restarts the schedule: first
				// request after one second, then backoff from 30.
				currencyHandler.removeCallbacks(currencyRunner);
				currencyTimer = 0;
				currencyHandler.postDelayed(currencyRunner, (1*1000));				
			}
		});
	}

	public void unregisterCurrencyUpdateListener(SponsorpayCurrencyUpdateListener listener) {
		currencyListeners.remove(listener);
		
		// A request already sent still calls back, finds the list empty and schedules nothing
		// more.
		if (currencyListeners.size() == 0) {
			if (null != currencyHandler) {
				currencyHandler.removeCallbacks(currencyRunner);				
			}
		}
	}
	
}
