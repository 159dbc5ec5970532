/*
 * Stand-in for the SponsorPay SDK (com.sponsorpay.sdk.android), an offer-wall service that is
 * not rebuilt here. Its server is kept in memory: a coin balance per application and user that
 * the stand-in offer wall credits, answered as the delta since the last request.
 */
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * The offer wall: one button per offer; completing one credits its coins (or unlocks the item
 * the wall was opened for) and closes the wall with RESULT_OK.
 */
public class OfferWallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String appId = getIntent().getStringExtra(SponsorPayPublisher.EXTRA_APP_ID);
		final String userId = getIntent().getStringExtra(SponsorPayPublisher.EXTRA_USER_ID);
		final String unlockItemId = getIntent().getStringExtra(SponsorPayPublisher.EXTRA_UNLOCK_ITEM_ID);
		final boolean stayOpen = getIntent().getBooleanExtra(SponsorPayPublisher.EXTRA_STAY_OPEN, false);

		LinearLayout wall = new LinearLayout(this);
		wall.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		String subject = unlockItemId != null ? getIntent().getStringExtra(SponsorPayPublisher.EXTRA_UNLOCK_ITEM_NAME)
				: getIntent().getStringExtra(SponsorPayPublisher.EXTRA_CURRENCY_NAME);
		title.setText(subject != null ? subject : SponsorPayPublisher.getUIString(SponsorPayPublisher.UIStringIdentifier.LOADING_OFFERWALL));
		wall.addView(title);
		for (final Map.Entry<String, Double> offer : SponsorPayPublisher.offers.entrySet()) {
			Button button = new Button(this);
			button.setText(offer.getKey());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SponsorPayPublisher.completeOffer(appId, userId, unlockItemId, offer.getValue());
					setResult(RESULT_OK);
					if (!stayOpen) {
						finish();
					}
				}
			});
			wall.addView(button);
		}
		setContentView(wall);
	}
}
