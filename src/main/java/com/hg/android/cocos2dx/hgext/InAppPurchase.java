/*
 * Wraps the billing service for in-app items, keeping two in-memory sets: items with a purchase
 * request pending and items reported as purchased. onCreate posts setup to the UI thread, building
 * the service, handler and observer and registering the observer for responses. Requests go to the
 * service; results return through the inner observer, which updates the sets and reports success
 * or failure to InAppPurchaseWrapper.
 */
package com.hg.android.cocos2dx.hgext;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.HashSet;

public class InAppPurchase {
	// Debug settings
	private static final String DEBUG_TAG = "iap"; 
	private static final boolean DEBUG = false;

	
	// Internal state
	private boolean mIapAllowed = true;
    /**
     * Set only by the observer's onBillingSupported; while false, isItemQueued answers false.
     */
    public boolean mBillingSupported = false;
    
    private IapObserver mObserver;

    // Google's billing service
    BillingService mBillingService;
    Handler mHandler;
    /**
     * Items with a request in flight; an item leaves when its purchase state changes or its
     * request gets an error response.
     */
    HashSet<String> mSuccessQueue = new HashSet<String>();
    /**
     * Starts empty each launch and grows only when a PURCHASED state arrives.
     */
    HashSet<String> mOwnedItems = new HashSet<String>();
    private Activity mActivity;
    public static final String FEATURE_INAPP_PURCHASE = "inapp.purchase";

    
	public InAppPurchase(Activity activity) {
		super();

		mActivity = activity; 
		// Without the billing permission, connect, disconnect and purge do nothing and the support
		// check reports false.
		mIapAllowed = mActivity.getPackageManager().checkPermission(
				"com.android.vending.BILLING",
				mActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	public void onCreate() {
		
		mActivity.runOnUiThread(new Runnable(){
			@Override public void run() {
				// Runs on the UI thread so the Handler created inside binds to the main looper;
				// until it runs, the service and observer are null.
				createPastDatabase();
			}});
		
	}
	
	
	void createPastDatabase() {
		
		mBillingService = new BillingService();
		mBillingService.setContext(mActivity.getApplicationContext());
		mHandler = new Handler();
		mObserver = new IapObserver(mActivity, mHandler);
		ResponseHandler.register(mObserver);
	}
	
	public void onConnect() {
		if (mIapAllowed) {
			ResponseHandler.register(mObserver);
		}
	}

	public void onDisconnect() {
		if (mIapAllowed) {
			ResponseHandler.unregister(mObserver);
		}
	}


	public void purge() {
		if (mIapAllowed) {
			mBillingService.unbind();
			ResponseHandler.unregister(mObserver);
		}
	}

	/**
	 * Returns true if the user has bought the item.
	 * 
	 * @param item
	 * @return
	 */
	public boolean isItemPurchased(String item) {
		
		return mOwnedItems.contains(item);
		
	}

	public boolean isItemQueued(String item) {
		
		if (!mBillingSupported) { return false; }
		
		return mSuccessQueue.contains(item);
	}

	
	public void requestIsInappPurchaseSupported() {
		
		mActivity.runOnUiThread(new Runnable(){
			@Override public void run() {
				if (mIapAllowed) {
					// If the check cannot start or billing is not permitted, failure is reported
					// at once; otherwise nothing is reported from here.
					if (!mBillingService.checkBillingSupported()) {
						
						InAppPurchase.this.mObserver.onBillingSupported(false);
					}
				} else {
					InAppPurchase.this.mObserver.onBillingSupported(false);
				}
			}});
		
	}
	
	/**
	 * Only the item id reaches the wrapper; quantity and payload are dropped.
	 */
	public void triggerBuySuccess(String itemId, int quantity, String developerPayload) {
		//notify wrapper
		InAppPurchaseWrapper.sharedInstance().onCompleteTransaction(itemId);
	}

	public void triggerBuyFail(String itemId, String payload) {
		//notify wrapper
		InAppPurchaseWrapper.sharedInstance().onFailedTransaction(itemId);
	}
	
	public boolean requestPurchase(String item, String payload) {
		boolean canRequest = false;

		// Refuses a duplicate: after requestPurchase("gold", p) queues gold, a repeat before any
		// response returns false without contacting the service.
		if (mSuccessQueue.contains(item)) {
			canRequest = false;
		} else {
			mSuccessQueue.add(item);
			canRequest = mBillingService.requestPurchase(item, payload);
		}

		return canRequest;

	}
	
	void restoreDatabase() {
		mBillingService.restoreTransactions();
		
	}

	
	// Billing Observer
	private class IapObserver extends PurchaseObserver {
		public IapObserver(Activity activity, Handler handler) {
			super(activity, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			mBillingSupported = supported;
			InAppPurchaseWrapper.sharedInstance().onInAppPurchaseSupported(supported);
		}

		@Override
		public void onPurchaseStateChange(
				Consts.PurchaseState purchaseState, String itemId,
	            int quantity, long purchaseTime, String developerPayload) {
			
			// Dequeued first for every state, so the item can be requested again; unhandled states
			// only dequeue.
			mSuccessQueue.remove(itemId);

			switch (purchaseState) {
			case PURCHASED:
				mOwnedItems.add(itemId);
				InAppPurchase.this.triggerBuySuccess(itemId, quantity, developerPayload);
				break;
			case CANCELED:
			case REFUNDED:
				
				InAppPurchase.this.triggerBuyFail(itemId, developerPayload);
				break;
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			
			switch (responseCode) {
			
			case RESULT_USER_CANCELED:
			case RESULT_DEVELOPER_ERROR:
			case RESULT_ERROR:
			case RESULT_ITEM_UNAVAILABLE:
			case RESULT_BILLING_UNAVAILABLE:
			case RESULT_SERVICE_UNAVAILABLE:
				// Only these codes end a pending request; others, such as RESULT_OK, leave the
				// item queued.
				mSuccessQueue.remove(request.mProductId);
				InAppPurchase.this.triggerBuyFail(request.mProductId, request.mDeveloperPayload);
				
				break;
			}
		}

		@Override
		public void onRestoreTransactionsResponse(
				BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			
			 switch (responseCode) {
             case RESULT_OK:
                    // Marks a successful restore under db_initialized in the activity's private
                    // preferences; commit writes synchronously.
                    SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
                     SharedPreferences.Editor edit = prefs.edit();
                     edit.putBoolean("db_initialized", true);
                     edit.commit();
                     break;
             }
			
		}

	}

	
	
}
