/*
 * Stand-in for the Chartboost SDK (com.chartboost.sdk), an ad service that is not rebuilt here.
 * It keeps one session per activity, caches interstitials per location once a session has
 * started, asks the delegate before it requests or shows one, and shows a cached one in a
 * plain dialog, answering through the delegate's did... callbacks.
 */
package com.chartboost.sdk;

public interface ChartboostDelegate {
	public boolean shouldRequestInterstitial(String location);
	public boolean shouldRequestInterstitialsInFirstSession();
	public boolean shouldDisplayInterstitial(String location);
	public void didCacheInterstitial(String location);
	public void didFailToLoadInterstitial(String location);
	public void didDismissInterstitial(String location);
	public void didCloseInterstitial(String location);
	public void didClickInterstitial(String location);
	public void didShowInterstitial(String location);
	public boolean shouldDisplayLoadingViewForMoreApps();
	public boolean shouldRequestMoreApps();
	public boolean shouldDisplayMoreApps();
	public void didFailToLoadMoreApps();
	public void didCacheMoreApps();
	public void didDismissMoreApps();
	public void didCloseMoreApps();
	public void didClickMoreApps();
	public void didShowMoreApps();
}
