/*
 * Stand-in for the SponsorPay SDK (com.sponsorpay.sdk.android), an offer-wall service that is
 * not rebuilt here. Its server is kept in memory: a coin balance per application and user that
 * the stand-in offer wall credits, answered as the delta since the last request.
 */
package com.sponsorpay.sdk.android.publisher.unlock;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

import java.util.Map;

public class UnlockedItemsResponse extends AbstractResponse {

	public static class Item {
		private final String id;
		private final boolean unlocked;

		public Item(String id, boolean unlocked) {
			this.id = id;
			this.unlocked = unlocked;
		}

		public String getId() {
			return id;
		}

		public boolean isUnlocked() {
			return unlocked;
		}
	}

	private final Map<String, Item> items;

	public UnlockedItemsResponse(Map<String, Item> items) {
		super(null);
		this.items = items;
	}

	public Map<String, Item> getItems() {
		return items;
	}
}
