package com.hg.android.cocos2dx.hgext;

import com.hg.android.cocos2dx.Application;

/**
 * Singleton that the native code calls; it forwards requests to one InAppPurchase and passes
 * results back over JNI.
 */
public class InAppPurchaseWrapper {

	private static InAppPurchaseWrapper sharedInstance = null;
	private InAppPurchase purchaseObject = null;
			
	
	//should only be called from sharedInsance()
	protected InAppPurchaseWrapper() {
		// Built on the game Activity, so the first sharedInstance() call must come after that
		// Activity exists.
		purchaseObject = new InAppPurchase(Application.getInstance());
		purchaseObject.onCreate();
			
	}
	
	public static InAppPurchaseWrapper sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new InAppPurchaseWrapper();
		}
		
		return sharedInstance;
	}
	
	public static void dispose() {
	
		if (sharedInstance != null) {
			// Unbinds billing before the reference is dropped; a later sharedInstance() builds a
			// fresh object with empty queues.
			sharedInstance.purchaseObject.purge();
		}
		
		sharedInstance = null;
	}
	
	private void requestInAppPurchaseSupportedInternal() {
		this.purchaseObject.requestIsInappPurchaseSupported();
	}
	
	private void requestPurchaseInternal(String itemName) {
		// The boolean result is dropped, so a refused duplicate gives no callback to native code.
		this.purchaseObject.requestPurchase(itemName, null);
	}
	
	private void requestRestorePurchasesInternal() {
		this.purchaseObject.restoreDatabase();
		
	}
	
	
	//callbacks from in app purchase object
	public void onCompleteTransaction(String itemName) {
		jniOnCompleteTransaction(itemName);
	}
	
	public void onFailedTransaction(String itemName) {
		// Every failure is passed on with error code 0.
		jniOnFailedTransaction(itemName, 0);
	}
	
	public void onRestoreTransaction(String itemName) {
		jniOnRestoreTransaction(itemName);
	}
	
	public void onInAppPurchaseSupported(boolean supported) {
		jniOnInAppPurchaseSupported(supported);
	}
	
	//native functions to let the game client call back
	private native void jniOnCompleteTransaction(String itemName);
	private native void jniOnFailedTransaction(String itemName, int errorCode);
	private native void jniOnRestoreTransaction(String itemName);
	private native void jniOnInAppPurchaseSupported(boolean supported);
	
		
	// ------- METHODS CALLED BY JAVA CLIENT -------
	
	/**
	 * call from java client to fetch singleton instance
	 * and allocate resources
	 */
	 public static void setupJavaClient() {
		 InAppPurchaseWrapper.sharedInstance();
	 }
	
	/**
	 * call from java client to dispose singleton instance
	 */
	static public void disposeJavaClient() {
		InAppPurchaseWrapper.dispose();
	}
	
	/**
	 * forward method to sharedInstance
	 */
	static public void requestInAppPurchaseSupported() {
		InAppPurchaseWrapper.sharedInstance().requestInAppPurchaseSupportedInternal();
	}
	
	/**
	 * forward method to sharedInstance
	 */
	static public void requestPurchase(String itemName) {
		 InAppPurchaseWrapper.sharedInstance().requestPurchaseInternal(itemName);
		
	}
	
	/**
	 * forward method to sharedInstance
	 */
	static public void requestRestorePurchases() {
		InAppPurchaseWrapper.sharedInstance().requestRestorePurchasesInternal();
	}



}
