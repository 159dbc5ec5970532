/*
 * Robolectric tests for AdManager's banners, offline banners, interstitials and force-ads dialog.
 * ShadowAdManager replaces the jni callbacks with TestGame.record, so each test checks what
 * reached the native side through TestGame.natives. AdRequest.networkFills decides whether an ad
 * load succeeds. tearDown disposes the manager and sets networkFills back to false, so every test
 * starts with loads failing.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.R;
import com.hg.android.cocos2dx.TestGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdManagerTest.ShadowAdManager.class)
public class AdManagerTest {

	/**
	 * Spot numbers as the native side passes them. BANNER_TOP and 7 act as meta spots that
	 * mapMetaSpot resolves to a concrete spot.
	 */
	static final int PHONE_BANNER_BOTTOM = 1, TABLET_BANNER_TOP = 2, INTERSTITIAL_GAME_START = 4, INTERSTITIAL_LEVEL_START = 5, BANNER_TOP = 6;
	/**
	 * Anchor bits, combined with OR: ANCHOR_BOTTOM | ANCHOR_RIGHT gives 40.
	 */
	static final int ANCHOR_HCENTER = 1, ANCHOR_RIGHT = 8, ANCHOR_BOTTOM = 32;

	@Implements(AdManager.class)
	public static class ShadowAdManager {
		@Implementation protected void jniOnFailedToReceiveAd(int adSpot, int errorCode) { TestGame.record("failed", adSpot, errorCode); }
		@Implementation protected void jniOnReceiveAd(int adSpot) { TestGame.record("received", adSpot); }
		@Implementation protected void jniOnDismissAd(int adSpot) { TestGame.record("dismissed", adSpot); }
		@Implementation protected void jniOnAdVisibilityChanged(int adSpot, boolean visible) { TestGame.record("visible", adSpot, visible); }
		@Implementation protected void jniOnRequestEnableAds(boolean force) { TestGame.record("enableAds", force); }
		@Implementation protected void jniOnRequestPurchaseNoAds(boolean force) { TestGame.record("purchaseNoAds", force); }
	}

	@After
	public void tearDown() {
		AdManager.dispose();
		AdRequest.networkFills = false;
	}

	/**
	 * Returns the first direct child of the game's R.id.layout that has this type, or null when
	 * there is none.
	 */
	private static <T extends View> T child(Class<T> type) {
		RelativeLayout layout = (RelativeLayout) Application.getInstance().findViewById(R.id.layout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (type.isInstance(layout.getChildAt(i))) {
				return type.cast(layout.getChildAt(i));
			}
		}
		return null;
	}

	@Test
	public void bannerIsAddedWithItsOfflineBannerAndAnchors() {
		TestGame.start();
		// The padding assertion below expects the fourth of the values 1, 2, 3, 4 to become the
		// banner's bottom padding.
		AdManager.setPosition(PHONE_BANNER_BOTTOM, ANCHOR_BOTTOM | ANCHOR_RIGHT, 1, 2, 3, 4, 0, 0);
		AdManager.requestAd(PHONE_BANNER_BOTTOM, PHONE_BANNER_BOTTOM, "banner-id");
		TestGame.idle();

		AdView adView = child(AdView.class);
		ImageView offline = child(ImageView.class);
		int[] rules = ((RelativeLayout.LayoutParams) adView.getLayoutParams()).getRules();
		// The bottom and right anchor bits become parent-alignment rules, and with no
		// ANCHOR_HCENTER bit the banner is not centred.
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(0, rules[RelativeLayout.CENTER_HORIZONTAL]);
		assertEquals(4, adView.getPaddingBottom());
		// After the failed load the offline banner is shown in the banner's place.
		assertEquals(View.VISIBLE, offline.getVisibility());
		// no ad network here: the load fails with AD_ERROR_NO_FILL
		assertEquals("[failed 1 3]", TestGame.natives.toString());

		// Only the ad view's change is reported ("visible 1 false"); hiding the offline banner
		// reports nothing and also makes it unclickable.
		AdManager.setAdVisibility(PHONE_BANNER_BOTTOM, false);
		AdManager.setOfflineBannerVisibility(PHONE_BANNER_BOTTOM, false);
		TestGame.idle();
		assertEquals(View.GONE, adView.getVisibility());
		assertEquals(View.GONE, offline.getVisibility());
		assertFalse(offline.isClickable());
		assertEquals("[failed 1 3, visible 1 false]", TestGame.natives.toString());
	}

	@Test
	public void receivedBannerReachesTheNativeSide() {
		TestGame.start();
		AdRequest.networkFills = true;
		// The tablet spot is requested under the meta spot BANNER_TOP, and the callback carries
		// the meta spot, 6, not 2.
		AdManager.requestAd(TABLET_BANNER_TOP, BANNER_TOP, "banner-id");
		TestGame.idle();
		// Without setPosition the banner is placed at the top, centred horizontally.
		int[] rules = ((RelativeLayout.LayoutParams) child(AdView.class).getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
		assertEquals("[received 6]", TestGame.natives.toString());
	}

	@Test
	public void spotWithoutABannerShowsNothing() {
		TestGame.start();
		// An interstitial spot adds no ad view, and nothing is reported at this point.
		AdManager.requestAd(INTERSTITIAL_GAME_START, INTERSTITIAL_GAME_START, "inter-id");
		TestGame.idle();
		assertNull(child(AdView.class));
		assertEquals("[]", TestGame.natives.toString());
	}

	@Test
	public void metaSpotPicksPhoneOrTabletByWindowWidth() {
		TestGame.start();
		// On the default narrow window BANNER_TOP maps to 0, 7 maps to the phone bottom banner,
		// and a spot that is not a meta spot maps to itself.
		assertEquals(0, AdManager.mapMetaSpot(BANNER_TOP));
		assertEquals(PHONE_BANNER_BOTTOM, AdManager.mapMetaSpot(7));
		assertEquals(INTERSTITIAL_LEVEL_START, AdManager.mapMetaSpot(INTERSTITIAL_LEVEL_START));
		// The default window gives 320 by 50 for the banner; an interstitial spot has width 0.
		assertEquals(320, AdManager.getAdWidth(BANNER_TOP));
		assertEquals(50, AdManager.getAdHeight(BANNER_TOP));
		assertEquals(0, AdManager.getAdWidth(INTERSTITIAL_LEVEL_START));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void metaSpotPicksTabletOnAWideWindow() {
		TestGame.start();
		TestGame.idle();
		// On a 1280dp wide window BANNER_TOP maps to the tablet spot and its size becomes 728 by
		// 90.
		assertEquals(TABLET_BANNER_TOP, AdManager.mapMetaSpot(BANNER_TOP));
		assertEquals(728, AdManager.getAdWidth(BANNER_TOP));
		assertEquals(90, AdManager.getAdHeight(BANNER_TOP));
		// an offset larger than the spare width keeps the phone banner
		AdManager.setPosition(BANNER_TOP, ANCHOR_HCENTER, 0, 0, 0, 0, 600, 0);
		// With a horizontal offset of 600 given as setPosition's seventh argument, the mapping
		// gives 0 again, as on the narrow window.
		assertEquals(0, AdManager.mapMetaSpot(BANNER_TOP));
	}

	@Test
	public void offlineBannerClickOpensTheConfiguredUrl() {
		// Meta-data is read when the game starts, so the URL has to be set before TestGame.start.
		TestGame.metaData().putString("offlineBannerUrl", "http://example.com/more");
		Application game = TestGame.start();
		AdManager.requestOfflineBanner(PHONE_BANNER_BOTTOM);
		TestGame.idle();
		ImageView offline = child(ImageView.class);
		// A requested offline banner stays hidden until it is shown, but a click on it still
		// starts the URL.
		assertEquals(View.GONE, offline.getVisibility());

		offline.performClick();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/more", intent.getDataString());
	}

	@Test
	public void offlineBannerUrlNoneTurnsTheClickOff() {
		// The value "none" turns off the click, so no activity is started.
		TestGame.metaData().putString("offlineBannerUrl", "none");
		Application game = TestGame.start();
		AdManager.requestOfflineBanner(PHONE_BANNER_BOTTOM);
		TestGame.idle();
		child(ImageView.class).performClick();
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void interstitialIsPreparedThenShown() {
		TestGame.start();
		AdRequest.networkFills = true;
		// prepareAd loads without showing: the interstitial becomes ready and "received 5" is
		// reported.
		AdManager.prepareAd(INTERSTITIAL_LEVEL_START, INTERSTITIAL_LEVEL_START, "inter-id");
		TestGame.idle();
		assertTrue(AdManager.isInterstitialReady());
		assertEquals("[received 5]", TestGame.natives.toString());

		// Requesting the prepared spot shows it as a dialog and uses up the ready state;
		// dismissing that dialog reports "dismissed 5".
		AdManager.requestAd(INTERSTITIAL_LEVEL_START, INTERSTITIAL_LEVEL_START, "inter-id");
		TestGame.idle();
		assertFalse(AdManager.isInterstitialReady());
		ShadowDialog.getLatestDialog().dismiss();
		TestGame.idle();
		assertEquals("[received 5, dismissed 5]", TestGame.natives.toString());
	}

	@Test
	public void failedInterstitialUnderAnotherMetaSpotCanBePreparedAgain() {
		TestGame.start();
		// The first prepare fails, because networkFills is still false, and is reported under meta
		// spot 4 with error 3. The second prepare under spot 5 loads anyway.
		AdManager.prepareAd(INTERSTITIAL_LEVEL_START, INTERSTITIAL_GAME_START, "inter-id");
		TestGame.idle();
		AdRequest.networkFills = true;
		AdManager.prepareAd(INTERSTITIAL_LEVEL_START, INTERSTITIAL_LEVEL_START, "inter-id");
		TestGame.idle();
		assertTrue(AdManager.isInterstitialReady());
		assertEquals("[failed 4 3, received 5]", TestGame.natives.toString());
	}

	@Test
	public void forceAdsDialogButtonsReachTheNativeSide() {
		TestGame.start();
		// The private static method is called through reflection with title, message, two button
		// labels and the force flag.
		ReflectionHelpers.callStaticMethod(AdManager.class, "showForceAdsDialog",
				ClassParameter.from(String.class, "Ads"), ClassParameter.from(String.class, "Enable ads?"),
				ClassParameter.from(String.class, "Enable"), ClassParameter.from(String.class, "Buy"),
				ClassParameter.from(boolean.class, true));
		TestGame.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button reports enableAds and the positive button reports purchaseNoAds, each
		// passing the force flag on.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestGame.idle();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestGame.idle();
		assertEquals("[enableAds true, purchaseNoAds true]", TestGame.natives.toString());
	}
}
