/*
 * Stand-in for the LanraNia (SuperSonic) offer-wall SDK, an offer-wall service that is not
 * rebuilt here: the offer wall is a plain dialog naming the application and the user; the
 * coins it gives come from the game's own currency server.
 */
package com.lanrania.sdk.android;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.Map;

public class LanraNiaPublisherAgent {

	private static LanraNiaPublisherAgent instance;

	public static LanraNiaPublisherAgent getInstance() {
		if (instance == null) {
			instance = new LanraNiaPublisherAgent();
		}
		return instance;
	}

	public void showOfferWall(Activity activity, String appId, String userId, Map<String, String> extraParams) {
		String campaigns = (extraParams != null && "1".equals(extraParams.get("demoCampaigns"))) ? "demo offers" : "offers";
		new AlertDialog.Builder(activity).setTitle("Offer wall")
				.setMessage(campaigns + " of " + appId + " for " + userId)
				.setNeutralButton(android.R.string.ok, null).show();
	}
}
