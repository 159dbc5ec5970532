/*
 * Callback contract for a currency poll: identifies the user and app, and receives the amount.
 */
package com.hg.android.cocos2dx.hgutil;

public interface SupersonicCurrencyUpdateListener {

	public abstract void onReceivedCurrency(int amount);
	
	public abstract String getUserIdentifier();
	
	public abstract String getApplicationName();
}
