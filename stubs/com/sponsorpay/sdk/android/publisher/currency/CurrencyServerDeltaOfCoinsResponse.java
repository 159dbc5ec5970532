/*
 * Stand-in for the SponsorPay SDK (com.sponsorpay.sdk.android), an offer-wall service that is
 * not rebuilt here. Its server is kept in memory: a coin balance per application and user that
 * the stand-in offer wall credits, answered as the delta since the last request.
 */
package com.sponsorpay.sdk.android.publisher.currency;

public class CurrencyServerDeltaOfCoinsResponse extends CurrencyServerAbstractResponse {

	private final double deltaOfCoins;

	public CurrencyServerDeltaOfCoinsResponse(double deltaOfCoins) {
		super(null);
		this.deltaOfCoins = deltaOfCoins;
	}

	public double getDeltaOfCoins() {
		return deltaOfCoins;
	}
}
