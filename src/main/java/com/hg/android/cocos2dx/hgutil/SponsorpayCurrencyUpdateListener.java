/*
 * Supplies the credentials string used for each SponsorPay request made for this listener.
 */
package com.hg.android.cocos2dx.hgutil;

import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;

public interface SponsorpayCurrencyUpdateListener extends SPCurrencyServerListener {
	public String getCredentials();
}
