/*
 * Bridges the Chartboost ad SDK to native game code through one lazily created shared instance
 * holding the game activity and, once registered, the Chartboost object. Registration, caching and
 * showing are posted to the UI thread. Lifecycle and back-button calls go straight to the SDK and
 * do nothing until registration sets that object. Interstitial events return through the delegate
 * field and go to native methods with their location; more-apps events are accepted and dropped.
 */
package com.hg.android.cocos2dx.hgext;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ChartboostManager {
	
	private Activity mActivity;
	static private ChartboostManager sharedInstance = null;
	
	private Chartboost cb;

	
	//should only be called from singleton
	public ChartboostManager() {
		// SDK calls take this stored activity, while posting to the UI thread uses the current
		// context instead.
		mActivity = Cocos2dxActivity.getInstance();
	}
	
	public static ChartboostManager sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new ChartboostManager();
		}
		
		return sharedInstance;
	}
	
	/**
	 * Becomes true once sharedInstance() has run, which onStart, onStop and the other static entry
	 * points all trigger, so it does not show that register has run.
	 */
	public static boolean isActivated() {
		return (sharedInstance != null);
	}
		
	private static void register(final String appId, final String appSignature) {
		
		Activity a = (Activity) Cocos2dxActivity.getContext();
		a.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The Chartboost object is fetched only once; a repeated register reuses it but
				// still calls onCreate and startSession again.
				if (sharedInstance().cb == null) {
					sharedInstance().cb = Chartboost.sharedChartboost();
				}
				
				// The delegate is already set here because field initializers run when the shared
				// instance is constructed.
				sharedInstance().cb.onCreate(sharedInstance().mActivity, appId, appSignature, sharedInstance().chartBoostDelegate);
				 
				sharedInstance().cb.startSession();
				
			}
			
		});
		
	}
	
	public static void onStart() {
		
		// Before register's runnable has run, cb is null and the call is skipped.
		if (sharedInstance().cb != null) {
			sharedInstance().cb.onStart(sharedInstance().mActivity);
		}
		
	}
	
	public static void onStop() {
		if (sharedInstance().cb != null) {
			sharedInstance().cb.onStop(sharedInstance().mActivity);
		}
	}
	
	//returns true if the event was handled
	public static boolean onBackPressed() {
		// Reports false without touching the SDK when unregistered, otherwise whatever Chartboost
		// returns.
		return (sharedInstance().cb!=null && sharedInstance().cb.onBackPressed());
	}
	
	private static boolean isInterstitialReady(String location) {
		
		return (sharedInstance().cb != null 
				? sharedInstance().cb.hasCachedInterstitial(location)
				: false);
	}
	private static void cacheInterstitial(final String location) {
		
		// The null check runs on the calling thread, so a cache or show request made before
		// register's runnable has set cb is dropped, not queued.
		if (sharedInstance().cb != null) {
			
			Activity a = (Activity) Cocos2dxActivity.getContext();
			a.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					sharedInstance().cb.cacheInterstitial(location);				
				}				
			});
			
		}
		
	
	}
	
	private static void showInterstitial(final String location) {
		
		if (sharedInstance().cb != null) {

			Activity a = (Activity) Cocos2dxActivity.getContext();
			a.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					sharedInstance().cb.showInterstitial(location);				
				}				
			});
			
		}
		
	}
	
	native public void jniDidCacheInterstitial(String location);
	native public void jniDidCloseInterstitial(String location);
	native public void jniDidClickInterstitial(String location);
	native public void jniDidFailToLoadInterstitial(String location);
	native public void jniDidDismissInterstitial(String location);
	native public void jniDidShowInterstitial(String location);
	
	
	// Allows all interstitials and forwards their events to native code
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {

        // Every interstitial request and display is approved, including in the first session, so
        // the game's own cache and show calls decide when ads appear.
        @Override
        public boolean shouldRequestInterstitial(String location) {
                return true;
        }


        @Override
        public boolean shouldRequestInterstitialsInFirstSession() {
        	return true;
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
                return true;
        }

        @Override
        public void didCacheInterstitial(String location) {
        	// Each interstitial callback passes the SDK's location unchanged to the matching
        	// native method.
        	ChartboostManager.sharedInstance().jniDidCacheInterstitial(location);
        }

        @Override
        public void didFailToLoadInterstitial(String location) {
        	ChartboostManager.sharedInstance().jniDidFailToLoadInterstitial(location);
        }

        @Override
        public void didDismissInterstitial(String location) {
        	ChartboostManager.sharedInstance().jniDidDismissInterstitial(location);
        }

        @Override
        public void didCloseInterstitial(String location) {
        	
        	ChartboostManager.sharedInstance().jniDidCloseInterstitial(location);
   
        }


        @Override
        public void didClickInterstitial(String location) {
        	ChartboostManager.sharedInstance().jniDidClickInterstitial(location);
        }

        @Override
        public void didShowInterstitial(String location) {
        	ChartboostManager.sharedInstance().jniDidShowInterstitial(location);
        }

        // More-apps requests and displays are approved too, but the more-apps callbacks below are
        // empty.
        @Override
        public boolean shouldDisplayLoadingViewForMoreApps() {
                return true;
        }

        @Override
        public boolean shouldRequestMoreApps() {
                return true;
        }

        @Override
        public boolean shouldDisplayMoreApps() {
                return true;
        }

        @Override
        public void didFailToLoadMoreApps() {
        }

        @Override
        public void didCacheMoreApps() {
        }

        @Override
        public void didDismissMoreApps() {
        }

        @Override
        public void didCloseMoreApps() {

        }

        @Override
        public void didClickMoreApps() {
        }

        @Override
        public void didShowMoreApps() {
        }

	};
	
	
	
}
