/*
 * Bridges native game code to an Android ad SDK. The static entry points post their work to the UI
 * thread, where one shared instance creates, loads, shows and hides banner views and a single
 * interstitial. SDK callbacks go back to native code through the jniOn methods, tagged with the
 * spot number the caller supplied. Spots are AdSpots ordinals, and the meta spots BANNER_TOP and
 * BANNER_BOTTOM resolve to phone or tablet spots by screen width. Positions stored by setPosition
 * are read only when a view is added to the layout, so they must be set before the spot's view is
 * created.
 */
package com.hg.android.cocos2dx.hgext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.R;
import com.hg.android.cocos2dx.hgutil.Configuration;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdManager {

	/**
	 * Implemented in the native library; adSpot is the spot number given when the listener was
	 * built, and errorCode is an AdErrors ordinal.
	 */
	public native void jniOnFailedToReceiveAd(int adSpot, int errorCode);
	public native void jniOnReceiveAd(int adSpot);
	public native void jniOnDismissAd(int adSpot);
	public native void jniOnAdVisibilityChanged(int adSpot, boolean visible);
	public native void jniOnRequestEnableAds(boolean force);
	public native void jniOnRequestPurchaseNoAds(boolean force);
	
	private static AdManager sharedInstance = null;
	
	/**
	 * Bit flags combined in positionData.anchor; the horizontal and vertical flags are tested
	 * separately, left wins over right and top wins over bottom.
	 */
	private int ANCHOR_HCENTER = 1;
	private int ANCHOR_VCENTER = 2;
	private int ANCHOR_LEFT = 4;
	private int ANCHOR_RIGHT = 8;
	private int ANCHOR_TOP = 16;
	private int ANCHOR_BOTTOM = 32;
	
	/**
	 * Only the ordinals cross into native code, so reordering these constants changes the numbers
	 * native code receives.
	 */
	private enum AdErrors {
		AD_ERROR_NO_ERROR,
	    AD_ERROR_NO_IDENTIFIER,
	    AD_ERROR_NETWORK,
	    AD_ERROR_NO_FILL,
	    AD_ERROR_INVALID_REQUEST,
	    AD_ERROR_UNKNOWN,
	};
	
	/**
	 * Native code passes these ordinals: 0-3 are real banner spots, 4-5 interstitials, and 6-7
	 * meta spots that mapMetaSpot resolves to a banner spot.
	 */
	private enum AdSpots {
		PHONE_BANNER_TOP,
		PHONE_BANNER_BOTTOM,
		TABLET_BANNER_TOP,
		TABLET_BANNER_BOTTOM,
		INTERSTITIAL_GAME_START,
		INTERSTITIAL_LEVEL_START,
		
		BANNER_TOP,
		BANNER_BOTTOM,
	};
	
	/**
	 * The margins become view padding in setLayoutParams, and xOffset reduces the width that
	 * mapMetaSpot compares against.
	 */
	private static class positionData {
		public int anchor;
		public int marginLeft;
		public int marginTop;
		public int marginRight;
		public int marginBottom;
		public int xOffset;
		public int yOffset;
		
		public positionData(int anchor, int mLeft, int mTop, int mRight, int mBottom, int mOffsetX, int mOffsetY) {
			this.anchor = anchor;
			this.marginLeft = mLeft;
			this.marginTop = mTop;
			this.marginRight =  mRight;
			this.marginBottom = mBottom;
			this.xOffset = mOffsetX;
			this.yOffset = mOffsetY;
		}
	}
	
	/**
	 * Keyed by the resolved device spot; one view per spot, reused by every later request for that
	 * spot.
	 */
	private HashMap<AdSpots, AdView> adViews = new HashMap<AdSpots, AdView>();
	private HashMap<AdSpots, ImageView> offlineBanner = new HashMap<AdSpots, ImageView>();
	private HashMap<AdSpots, positionData> adPosition = new HashMap<AdSpots, positionData>();
	/**
	 * The single interstitial shared by every interstitial request.
	 */
	private InterstitialAd mAdmobInterstitial;
	/**
	 * Read when the singleton is constructed, so the activity must exist before the first
	 * sharedInstance call.
	 */
	private Activity mActivity = Cocos2dxActivity.getInstance();
	/**
	 * True from the start of an interstitial load until it is shown or its load fails; it blocks a
	 * second concurrent load.
	 */
	private boolean prepareInterstitial = false;
	
	
	/**
	 * Each listener carries the spot number reported back to native code, which can be a meta spot
	 * rather than the resolved one.
	 */
	private static class HGAdListener implements AdListener {

		private int adSpot;
		
		public HGAdListener(int spot) {
			this.adSpot = spot;
		}
		
		@Override
		public void onFailedToReceiveAd(Ad ad, ErrorCode error) {
			
			// SDK codes without a match here, such as an internal error, fall back to
			// AD_ERROR_UNKNOWN, ordinal 5; NETWORK_ERROR becomes ordinal 2.
			AdErrors errorCode = AdErrors.AD_ERROR_UNKNOWN;
			if (error == ErrorCode.NETWORK_ERROR) {
				errorCode = AdErrors.AD_ERROR_NETWORK;
			} else if (error == ErrorCode.NO_FILL) {
				errorCode = AdErrors.AD_ERROR_NO_FILL;
			} else if (error == ErrorCode.INVALID_REQUEST) {
				errorCode = AdErrors.AD_ERROR_INVALID_REQUEST;
			}
			AdManager.sharedInstance().jniOnFailedToReceiveAd(this.adSpot, errorCode.ordinal());
			// Clearing the flag lets the next prepareAd start a fresh interstitial load after a
			// failure, whatever meta spot the interstitial was prepared under.
			if (ad instanceof InterstitialAd) {
				AdManager.sharedInstance().prepareInterstitial = false;
			}
		}
		
		@Override
		public void onReceiveAd(Ad ad) {
			AdManager.sharedInstance().jniOnReceiveAd(this.adSpot);
		}
		
		@Override
		public void onDismissScreen(Ad ad) {
			AdManager.sharedInstance().jniOnDismissAd(this.adSpot);			
		}
		
		@Override
		public void onLeaveApplication(Ad ad) {
		}
		
		@Override
		public void onPresentScreen(Ad ad) {
		}
	};
	
	
	/**
	 * Created lazily on first call; disposeInstance sets it back to null, so the next call builds
	 * a fresh instance with empty maps.
	 */
	public static AdManager sharedInstance() {
		if (AdManager.sharedInstance == null) {
			AdManager.sharedInstance = new AdManager();
		}
		return AdManager.sharedInstance;
	}

	
	
	
	private void setupInstance() {
	}
	

	/**
	 * Destroys every banner view and drops the singleton, so any later call starts over with no
	 * views or positions.
	 */
	private void disposeInstance() {
		for (AdView adView : this.adViews.values()) {
			adView.destroy();
		}
		this.adViews.clear();
		AdManager.sharedInstance = null;
	}


	/**
	 * adSpot indexes AdSpots.values() directly, so an out-of-range value throws instead of falling
	 * back. Only INTERSTITIAL_LEVEL_START starts a load; other spots return without effect.
	 */
	public void prepareAdInstance(int adSpot, int metaSpot, String identifier) {
		AdSpots currentSpot = AdSpots.values()[adSpot];
		AdView adView = this.adViews.get(currentSpot);
		if (adView != null) {
			return;
		}

		switch (currentSpot) {
		case INTERSTITIAL_LEVEL_START:
			// Only one interstitial load runs at a time; the flag is cleared when the ad is shown
			// or when its load fails.
			if (!prepareInterstitial) {
				if (this.mAdmobInterstitial != null) {
					// The previous interstitial is detached first so its late callbacks no longer
					// reach native code.
					forgetInterstitial();
				}
				this.mAdmobInterstitial = new InterstitialAd(mActivity, identifier);
				AdRequest adRequest = new AdRequest();
				// Asks the SDK to serve test ads when running on the emulator.
				adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
				this.mAdmobInterstitial
						.setAdListener(new HGAdListener(metaSpot));
				this.mAdmobInterstitial.loadAd(adRequest);
				prepareInterstitial = true;
			}
			break;
		default:
			break;
		}
		
	}

	
	
	/**
	 * Banner spots get their view created once, with the offline image under it, and every call,
	 * including a repeat, sends a fresh load request that refreshes the ad. The interstitial spot
	 * is only shown here, never loaded.
	 */
	private void requestAdInstance(int adSpot, int metaSpot, String identifier) {
		AdSpots currentSpot = AdSpots.values()[adSpot];
		AdView adView = this.adViews.get(currentSpot);
		if (adView == null) {
			switch (currentSpot) {
			case PHONE_BANNER_TOP:
			case PHONE_BANNER_BOTTOM:
			{
				adView = new AdView(Application.getInstance(), AdSize.BANNER, identifier);
				RelativeLayout layout = (RelativeLayout) Application.getInstance().findViewById(R.id.layout);
				// The offline image is added before the ad view, so the ad view is drawn above it
				// and the image shows through only when the ad is hidden or empty.
				this.requestOfflineBannerInstance(currentSpot.ordinal(), true);
				// A null position gives the top-center default placement in setLayoutParams.
				layout.addView(adView, setLayoutParams(adView, this.adPosition.get(currentSpot)));
				adView.setAdListener(new HGAdListener(metaSpot));
			}
				break;
			case TABLET_BANNER_TOP:
			case TABLET_BANNER_BOTTOM:
			{
				adView = new AdView(Application.getInstance(), AdSize.IAB_LEADERBOARD, identifier);
				RelativeLayout layout = (RelativeLayout) Application.getInstance().findViewById(R.id.layout);
				this.requestOfflineBannerInstance(currentSpot.ordinal(), true);
				layout.addView(adView, setLayoutParams(adView, this.adPosition.get(currentSpot)));
				adView.setAdListener(new HGAdListener(metaSpot));
			}
				break;
			case INTERSTITIAL_LEVEL_START:
				if (this.mAdmobInterstitial != null && this.mAdmobInterstitial.isReady()) {
					// Cleared before showing so the next prepareAd can load the following
					// interstitial.
					this.prepareInterstitial = false;
					this.mAdmobInterstitial.show();
				}
				return;				
				
			// A spot that matches no case, such as the game-start interstitial or a meta banner
			// spot, has no view to load, so nothing is stored or shown.
			default:
				return;
			}
			this.adViews.put(currentSpot, adView);
		}
		
		// Reached both for a newly built view and for one already stored.
		AdRequest adRequest = new AdRequest();
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(adRequest);
	}

	
	/**
	 * The listener is removed before stopping so callbacks from the discarded ad are not
	 * forwarded.
	 */
	public void forgetInterstitial() {
		if (this.mAdmobInterstitial != null) {
			this.mAdmobInterstitial.setAdListener(null);
			this.mAdmobInterstitial.stopLoading();
		}
		this.mAdmobInterstitial = null;
	}
	
	/**
	 * False until an interstitial has been prepared and its load has finished.
	 */
	public static boolean isInterstitialReady() {
		return (AdManager.sharedInstance().mAdmobInterstitial != null && AdManager.sharedInstance().mAdmobInterstitial.isReady() );
	}
	
	
	/**
	 * Shows a modal choice on the UI thread: button1 sends jniOnRequestEnableAds and the optional
	 * button2 sends jniOnRequestPurchaseNoAds, both passing force through.
	 */
	private static void showForceAdsDialog(final String title, final String message, final String button1, final String button2, final boolean force) {
		Activity activity = Cocos2dxActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(Cocos2dxActivity.getContext());
				// Without this, back or an outside touch could close the dialog and neither native
				// callback would run.
				dialog.setCancelable(false);
				dialog.setTitle(title);
				dialog.setMessage(message);
				dialog
					.setNeutralButton(button1, new AlertDialog.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){
							AdManager.sharedInstance().jniOnRequestEnableAds(force);
						}})
					.create();
				// An empty button2 leaves the dialog with the single neutral button.
				if (button2.length() > 0)
					dialog.setPositiveButton(button2, new AlertDialog.OnClickListener() {
						public void onClick (DialogInterface dialog, int which) {
							AdManager.sharedInstance().jniOnRequestPurchaseNoAds(force);
						}
					});
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Consumes the first search-key press so it cannot close or cover the
						// dialog; repeats and other keys take normal handling.
						return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
					}
				});
				dialog.show();
			}
		});	
	}
	
	
	/**
	 * Builds the rules and also sets the view's padding from the margins. Anchor 4|32 = 36 gives
	 * ALIGN_PARENT_LEFT plus ALIGN_PARENT_BOTTOM, and anchor 0 centers the view on both axes.
	 */
	private RelativeLayout.LayoutParams setLayoutParams(View view, positionData posData) {

		RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (posData == null) {
			// nothing set, default to top center placement
			layParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else {
			// do layout rules
			int anchor = posData.anchor;
			if ((ANCHOR_LEFT & anchor) == ANCHOR_LEFT) {
				layParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else if ((ANCHOR_RIGHT & anchor) == ANCHOR_RIGHT) {
				layParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				layParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			
			if ((ANCHOR_TOP & anchor) == ANCHOR_TOP) {
				layParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else if ((ANCHOR_BOTTOM & anchor) == ANCHOR_BOTTOM) {
				layParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			} else {
				layParams.addRule(RelativeLayout.CENTER_VERTICAL);
			}
				
			// do margin rules
			view.setPadding(posData.marginLeft, posData.marginTop, posData.marginRight, posData.marginBottom);
		}
		return layParams;
	}
	
	
	/**
	 * The spot is resolved only for the lookup; native code is told the number that was passed in.
	 */
	private void setAdVisibilityInstance(int adSpot, boolean visibility) {
		AdView adView = this.adViews.get(convertAdSpot(mapMetaSpot(adSpot)));
		if (adView == null)
			return;
		
		if (visibility == true) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.GONE);			
		}

		jniOnAdVisibilityChanged(adSpot, visibility);
	}
	
	
	private void requestOfflineBannerInstance(int adSpot, boolean visibility) {

		// Does nothing if an image already exists for the spot or the spot is not a banner spot
		// (resId stays 0).
		AdSpots spot = convertAdSpot(mapMetaSpot(adSpot));
		if (this.offlineBanner.get(spot) != null)
			return;
		
		int resId = 0;
		
		switch (spot) {
		case PHONE_BANNER_TOP:
		case PHONE_BANNER_BOTTOM:
			resId = R.drawable.offline_banner_phone;
			break;
		case TABLET_BANNER_TOP:
		case TABLET_BANNER_BOTTOM:
			resId = R.drawable.offline_banner_tablet;
			break;
		default:
			break;
		}
		
		if (resId != 0) {
			RelativeLayout layout = (RelativeLayout) Application.getInstance().findViewById(R.id.layout);
			ImageView view = new ImageView(Application.getInstance());
			view.setImageResource(resId);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Activity activity = (Activity) Cocos2dxActivity.getContext();						
					String url = Configuration.getOfflineBannerUrl();
					// An "none" URL, in any case, makes the image ignore taps, and a null URL
					// falls back to a fixed store page.
					if (!"none".equalsIgnoreCase(url)) {
						if (url == null) {
							url = "http://play.google.com/store/apps/developer?id=SampleStudio";
						}
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}				
				}
			});
			layout.addView(view, setLayoutParams(view, this.adPosition.get(spot)));
			// A hidden image is also made unclickable so it cannot take taps through the layout.
			if (visibility) {
				view.setVisibility(View.VISIBLE);
				view.setClickable(true);
			} else {
				view.setVisibility(View.GONE);
				view.setClickable(false);
			}
			this.offlineBanner.put(spot, view);
		}
	}


	private void setOfflineBannerVisibilityInstance(int adSpot, boolean visibility) {
		ImageView view = this.offlineBanner.get(convertAdSpot(mapMetaSpot(adSpot)));
		if (view == null)
			return;
		
		if (visibility == true) {
			view.setVisibility(View.VISIBLE);
			view.setClickable(true);
		} else {
			view.setVisibility(View.GONE);			
			view.setClickable(false);
		}
	}

	
	/**
	 * Runs on the caller's thread without posting, so it takes effect before any request posted
	 * after it.
	 */
	private void setPositionInstance(int metaSpot, int anchor, int marginLeft, int marginTop, int marginRight, int marginBottom, int xOffset, int yOffset) {
		positionData data = new positionData(anchor, marginLeft, marginTop, marginRight, marginBottom, xOffset, yOffset);
		this.adPosition.put(convertAdSpot(metaSpot), data);
		// mapMetaSpot reads the xOffset just stored, so the new offset already affects which
		// device spot the position is copied to.
		int adSpot = AdManager.mapMetaSpot(metaSpot);
		if (adSpot != metaSpot) {
			// Stored under the resolved spot as well, because views look up their position by
			// device spot.
			this.adPosition.put(convertAdSpot(adSpot), data);
		}
	}	

	/**
	 * Out-of-range ids, such as -1 or 8, fall back to PHONE_BANNER_TOP.
	 */
	private static AdSpots convertAdSpot(int spotId) {
        AdSpots[] adSpots = AdSpots.values();
        return (spotId >= 0 && spotId < adSpots.length  ? adSpots[spotId] : AdSpots.PHONE_BANNER_TOP);
	}
	
	public static void setup() {
		sharedInstance().setupInstance();
	}

	public static void dispose() {
		sharedInstance().disposeInstance();
	}

	/**
	 * A meta banner becomes a tablet spot when a leaderboard fits beside the offset. For example,
	 * 728 dp at density 2 is 1456 px; a 1600 px decor view with xOffset 100 leaves 1500, so
	 * BANNER_TOP resolves to TABLET_BANNER_TOP (2). Other spots return unchanged.
	 */
	public static int mapMetaSpot(int spot) {
		AdSpots metaSpot = convertAdSpot(spot);
		int marginX = 0, marginY = 0;
		positionData posData = AdManager.sharedInstance().adPosition.get(metaSpot);
		if (posData != null) {
			marginX = posData.xOffset;
			marginY = posData.yOffset;
		}
		switch (metaSpot) {
		case BANNER_TOP:
		case BANNER_BOTTOM:
		{
			int adSpot = metaSpot.ordinal();
			
			DisplayMetrics dm = new DisplayMetrics();
			Application.getInstance().getWindowManager().getDefaultDisplay().getMetrics(dm);
			float densityFactor = dm.density;
			float width = AdSize.IAB_LEADERBOARD.getWidth() * densityFactor;
			// The decor view reports width 0 before the first layout, which always selects the
			// phone spot.
			if (width < (Application.getInstance().getWindow().getDecorView().getWidth() - marginX)) {
				// tablet
				adSpot = (metaSpot == AdSpots.BANNER_TOP ? AdSpots.TABLET_BANNER_TOP.ordinal() : AdSpots.TABLET_BANNER_BOTTOM.ordinal());
			} else {
				// phone
				adSpot = (metaSpot == AdSpots.BANNER_TOP ? AdSpots.PHONE_BANNER_TOP.ordinal() : AdSpots.PHONE_BANNER_BOTTOM.ordinal());
			}
			return adSpot;
		}
		default:
			return metaSpot.ordinal();
		}
	}
	
	
	/**
	 * Copies arguments into finals and posts the call to the UI thread, so the work runs later in
	 * posting order; the wrappers below use the same pattern.
	 */
	public static void prepareAd(int adSpot, int metaSpot, String identifier) {
		final int finalAdSpot = adSpot;
		final int finalMetaSpot = metaSpot;
		final String finalIdentifier = identifier;
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sharedInstance().prepareAdInstance(finalAdSpot, finalMetaSpot, finalIdentifier);
			}
		});
	}
	
	
	public static void requestAd(int adSpot, int metaSpot, String identifier) {
		final int finalAdSpot = adSpot;
		final int finalMetaSpot = metaSpot;
		final String finalIdentifier = identifier;
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sharedInstance().requestAdInstance(finalAdSpot, finalMetaSpot, finalIdentifier);
			}
		});
	}

	
	public static void setAdVisibility(int adSpot, boolean visibility) {
		final int finalAdSpot = adSpot;
		final boolean finalVisibility = visibility;
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sharedInstance().setAdVisibilityInstance(finalAdSpot, finalVisibility);
			}
		});
	}
	
	
	public static void requestOfflineBanner(int metaSpot) {
		final int finalMetaSpot = metaSpot;
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An offline banner requested directly starts hidden, while one created with a
				// banner ad starts visible.
				sharedInstance().requestOfflineBannerInstance(finalMetaSpot, false);
			}			
		});
	}
	
	
	public static void setOfflineBannerVisibility(int adSpot, boolean visibility) {
		final int finalAdSpot = adSpot;
		final boolean finalVisibility = visibility;
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sharedInstance().setOfflineBannerVisibilityInstance(finalAdSpot, finalVisibility);
			}
		});
	}
	
	
	public static void setPosition(int metaSpot, int anchor, int marginLeft, int marginTop, int marginRight, int marginBottom, int xOffset, int yOffset) {
		sharedInstance().setPositionInstance(metaSpot, anchor, marginLeft, marginTop, marginRight, marginBottom, xOffset, yOffset);
	}
	
		
	/**
	 * Returns pixels as the ceiling of dp times Cocos2dxActivity.screenDensity; a 320 dp banner at
	 * density 1.5 gives 480, and interstitial spots give 0.
	 */
	public static int getAdWidth(int metaSpot) {
		AdSpots spot = convertAdSpot(mapMetaSpot(metaSpot));
		int width = 0;
		switch (spot) {
		case PHONE_BANNER_TOP:
		case PHONE_BANNER_BOTTOM:
			width = (int) Math.ceil(AdSize.BANNER.getWidth() * Cocos2dxActivity.screenDensity);
			break;
		case TABLET_BANNER_TOP:
		case TABLET_BANNER_BOTTOM:
			width = (int) Math.ceil(AdSize.IAB_LEADERBOARD.getWidth() * Cocos2dxActivity.screenDensity);
			break;
		default:
			break;
		}
		return width;
	}
	
	
	/**
	 * Same scheme for height: a 50 dp banner at density 1.5 gives 75.
	 */
	public static int getAdHeight(int metaSpot) {
		AdSpots spot = convertAdSpot(mapMetaSpot(metaSpot));
		int height = 0;
		switch (spot) {
		case PHONE_BANNER_TOP:
		case PHONE_BANNER_BOTTOM:
			height = (int) Math.ceil(AdSize.BANNER.getHeight() * Cocos2dxActivity.screenDensity);
			break;
		case TABLET_BANNER_TOP:
		case TABLET_BANNER_BOTTOM:
			height = (int) Math.ceil(AdSize.IAB_LEADERBOARD.getHeight() * Cocos2dxActivity.screenDensity);
			break;
		default:
			break;
		}
		return height;
	}
}
